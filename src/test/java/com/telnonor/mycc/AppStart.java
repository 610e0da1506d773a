package com.telnonor.mycc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: hosts the app as Android would, with Robolectric as the host. Robolectric creates MyccApplication from
 * the manifest; this launches the launcher activity, lets the home screen finish loading and prints what it shows.
 * Run by `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.telnonor.mycc.AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(AppStart.class, "start"));
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(home, launch).setup().get();
		// the home screen loads on a worker thread and shows a progress dialog until it is done
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 200 && progress != null && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + app.getString(R.string.app_name) + " ==");
		System.out.println("title: " + ((TextView) activity.findViewById(R.id.title_name)).getText());
		ListView list = (ListView) activity.findViewById(R.id.main_biz_swipelist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// a swipe row holds its hidden back part (the delete button) first and what it shows last
			if (row instanceof FrameLayout) {
				row = ((FrameLayout) row).getChildAt(((FrameLayout) row).getChildCount() - 1);
			}
			System.out.println("row " + (i + 1) + ": " + texts(row));
		}
		System.out.println("bottom bar: " + texts(activity.findViewById(R.id.main_menu_add_more)) + " | "
				+ texts(activity.findViewById(R.id.main_menu_my_csts)) + " | "
				+ texts(activity.findViewById(R.id.main_menu_my_track)));
	}

	/** The texts a view shows, its visible TextViews joined by " / ". */
	private static String texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return String.join(" / ", out);
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString().replace('\n', ' '));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
