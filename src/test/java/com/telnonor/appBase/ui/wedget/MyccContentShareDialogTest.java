/*
 * Checks the share dialog's SMS option against a package manager holding a single messaging
 * activity, which filters ACTION_SENDTO with the smsto scheme. Clicking the option must start an
 * ACTION_SENDTO Intent that carries the text in the sms_body extra.
 */
package com.telnonor.appBase.ui.wedget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.telnonor.mycc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MyccContentShareDialogTest {

	// the SMS action opens the phone's SMS app with the text, also where no app takes the old mms-sms type
	@Test
	public void smsOpensMessagingApp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With checkActivities on, Robolectric throws when a started Intent matches no registered
		// activity, so the fake SMS component below is the only target that lets the click go
		// through.
		shadowOf(activity.getApplication()).checkActivities(true);
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
		pm.addActivityIfNotPresent(sms);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("smsto");
		pm.addIntentFilterForActivity(sms, filter);
		MyccContentShareDialog dialog = new MyccContentShareDialog(activity);
		dialog.showDialog("明天十点开会");
		dialog.findViewById(R.id.view_content_opt_msn).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, started.getAction());
		assertEquals("明天十点开会", started.getStringExtra("sms_body"));
	}
}
