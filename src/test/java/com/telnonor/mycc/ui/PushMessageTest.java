/*
 * Drives one push through the app with Robolectric, from arrival to the page its link opens. A
 * UMessage goes to PushAgent, and the test checks what the data manager stored and the
 * notification posted under id 1. It then checks the home list row, the PushMessageActivity list
 * with its expand and collapse control, and the PushMessageWebActivity started from the source
 * link. Each screen is built from the Intent the previous one started, so every step sees the
 * extras the app itself wrote. The helper loaded waits for the latest progress dialog to close,
 * and text reads a TextView under a root.
 */
package com.telnonor.mycc.ui;

import static com.telnonor.mycc.TestSupport.idle;
import static com.telnonor.mycc.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonor.appBase.ui.wedget.MyccTextView;
import com.telnonor.mycc.MainActivity;
import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.PushMessage;
import com.telnonor.mycc.data.manager.IDataManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushMessageTest {

	@Test
	public void pushIsSavedNotifiedShownReadAndItsSourceOpens() {
		// A push is decoded and saved, notified, shown on the home row and in the list, marked read; its source opens
		Context app = RuntimeEnvironment.getApplication();
		IDataManager dm = MyccApplication.getDataManager();
		MainActivity home = loaded(Robolectric.buildActivity(MainActivity.class).setup().get());
		// The body repeats one sentence 30 times, so it is long enough that the stored intro is
		// cut: the expected intro is the "#新品#" prefix plus the first 97 characters of body and
		// "...", 104 characters in all.
		String body = "春季新品上市，欢迎选购。".repeat(30);
		UMessage push = new UMessage();
		// The custom payload puts the theme between two # marks, then the text, then the URL at
		// the end. The theme and url assertions below expect those two pieces to be split out,
		// while the title travels separately.
		push.custom = "#新品#" + body + "http://example.com/news";
		push.title = "新品通知";
		PushAgent.getInstance(app).handleMessage(push);

		PushMessage saved = dm.getFristPushMessage();
		assertEquals("新品", saved.theme);
		assertEquals("http://example.com/news", saved.url);
		assertEquals("#新品#" + body.substring(0, 97) + "...", saved.intro);
		// The notification is looked up under id 1. Its title is expected to be the theme rather
		// than push.title, and its text is expected to be the stored intro.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("新品", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(saved.intro, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The home list is read only after idle(), and its first adapter item is then expected to
		// be the push just saved.
		idle();
		ListView homeList = home.findViewById(R.id.main_biz_swipelist);
		assertEquals(saved.id, ((PushMessage) homeList.getAdapter().getItem(0)).id);
		ViewGroup top = (ViewGroup) homeList.getChildAt(0);
		// The expected unread badge comes from the data manager at this moment rather than from a
		// constant, so it holds whatever other pushes the store already has.
		assertEquals(String.valueOf(dm.getUnReadPushMessageCount()), text(top, R.id.main_list_item_msg_unread_count));
		// The row's last child is the one tapped. It is expected to start PushMessageActivity.
		top.getChildAt(top.getChildCount() - 1).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(PushMessageActivity.class.getName(), open.getComponent().getClassName());

		// loaded is called straight after setup so that the latest dialog is the one this screen
		// just showed.
		PushMessageActivity messages = loaded(Robolectric.buildActivity(PushMessageActivity.class, open).setup().get());
		assertEquals("新品", text(messages.getWindow().getDecorView(), R.id.title_name));
		View row = ((ListView) messages.findViewById(R.id.pushmsg_swipelist)).getChildAt(0);
		assertEquals("新品通知", text(row, R.id.pushmsg_list_item_title));
		assertEquals(body, text(row, R.id.pushmsg_list_item_content));
		// 展开 grows the long text step by step to all its lines; a tap on the text collapses it back to 5 and 展开 shows again
		MyccTextView content = row.findViewById(R.id.pushmsg_list_item_content);
		View more = row.findViewById(R.id.pushmsg_list_item_more);
		// Half a second of main-looper time passes before the tap, so any delayed work the row
		// posted after layout has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		more.performClick();
		assertEquals(View.GONE, more.getVisibility());
		// The expanded state is checked only once the content is clickable again. That is the
		// point at which its max lines should equal its full line count, above the collapsed limit
		// of 5.
		waitUntil(content::isClickable);
		assertTrue(content.getMaxLines() > 5);
		assertEquals(content.getLineCount(), content.getMaxLines());
		content.performClick();
		waitUntil(() -> more.getVisibility() == View.VISIBLE);
		assertEquals(5, content.getMaxLines());
		// Viewing the list has marked the push read, so no unread messages remain.
		assertEquals(0, dm.getUnReadPushMessageCount());
		row.findViewById(R.id.pushmsg_list_item_source).performClick();
		Intent source = shadowOf(messages).getNextStartedActivity();
		// The web screen receives the link under "URL" and the theme under "title". The assertions
		// below expect it to show that title and load that link.
		assertEquals("http://example.com/news", source.getStringExtra("URL"));
		assertEquals("新品", source.getStringExtra("title"));
		PushMessageWebActivity page = Robolectric.buildActivity(PushMessageWebActivity.class, source).setup().get();
		assertEquals("新品", text(page.getWindow().getDecorView(), R.id.title_name));
		assertEquals("http://example.com/news", shadowOf((WebView) page.findViewById(R.id.pushmsg_web_view)).getLastLoadedUrl());
	}

	/**
	 * Takes whatever dialog ShadowDialog reports as latest at call time and blocks until it is
	 * hidden. The activity must therefore have shown a progress dialog during setup, or progress
	 * is null.
	 */
	private static <T extends Activity> T loaded(T activity) {
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		return activity;
	}

	/**
	 * The id must belong to a TextView under root, because the cast fails on any other view type.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
