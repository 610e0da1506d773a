/*
 * A single Robolectric test walks the More screen from top to bottom. It checks the version label
 * and the toast from the update check. It then sends feedback through SuggestActivity, where blank
 * content is refused, and finally inspects the share chooser built from three share targets
 * registered here.
 */
package com.telnonor.mycc.ui;

import static com.telnonor.mycc.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.widget.TextView;

import com.telnonor.mycc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	// The version shown, the update check answered, feedback sent (blank refused), the app shared
	@Test
	public void more() {
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("1.0", ((TextView) a.findViewById(R.id.more_copy_right_version)).getText().toString());
		a.findViewById(R.id.more_check_update_item).performClick();
		// Running the looper lets the update check's reply post its toast.
		idle();
		assertEquals(a.getString(R.string.update_not), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.more_suggest_item).performClick();
		// SuggestActivity is built from the very intent MoreActivity started, so any extras it
		// carries are kept.
		SuggestActivity s = Robolectric.buildActivity(SuggestActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		s.findViewById(R.id.title_action_right).performClick();
		// With blank content the send action only shows a toast, and the screen stays open.
		assertEquals(s.getString(R.string.suggest_input_content), ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
		((TextView) s.findViewById(R.id.suggest_content)).setText("希望能导出报表");
		s.findViewById(R.id.title_action_right).performClick();
		// With text filled in, the send action starts an ACTION_SEND intent carrying that text and
		// finishes the screen.
		Intent mail = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("希望能导出报表", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(s.isFinishing());

		// Three packages are made to answer a plain-text ACTION_SEND, so sharing has targets to
		// choose from.
		Intent send = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
		for (String pkg : new String[] { "com.android.email", "com.example.notes", "com.sina.weibo" }) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = pkg;
			info.activityInfo.name = pkg + ".Share";
			shadowOf(a.getPackageManager()).addResolveInfoForIntent(send, info);
		}
		a.findViewById(R.id.more_share_app_item).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser's main intent goes straight to the com.sina.weibo package and carries the
		// share_info text.
		assertEquals("com.sina.weibo", target.getComponent().getPackageName());
		assertEquals(a.getString(R.string.share_info), target.getStringExtra(Intent.EXTRA_TEXT));
		Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, others.length);
		// Only the email package is offered as an extra choice. com.example.notes appears in
		// neither place.
		assertEquals("com.android.email", ((Intent) others[0]).getComponent().getPackageName());
	}
}
