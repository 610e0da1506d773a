/*
 * Exercises the business screens with Robolectric. One test creates a business on
 * BizDetailActivity, where a blank name is refused, then renames it through the editor opened from
 * BizMainActivity. The other tags a business from BizTagSelectActivity and removes one chip with
 * real touch events. Results are passed back with receiveResult, and each change is checked both
 * in the data manager and on the screen. The private helpers open a business screen, send a tap
 * through dispatchTouchEvent and search a view tree depth first with a predicate.
 */
package com.telnonor.mycc.ui.biz;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.R;
import com.telnonor.mycc.data.bean.Business;
import com.telnonor.mycc.data.manager.IDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class BizScreensTest {

	@Test
	public void createsBusinessRefusingBlankNameThenEditsIt() {
		// A blank name is refused, a named business is created, then edited from its business screen
		IDataManager dm = MyccApplication.getDataManager();
		// The count taken before the attempt proves that the refused save adds no business.
		int before = dm.getBizInfos().size();
		Context app = RuntimeEnvironment.getApplication();
		BizDetailActivity detail = Robolectric.buildActivity(BizDetailActivity.class,
				new Intent(app, BizDetailActivity.class)).setup().get();
		((EditText) detail.findViewById(R.id.biz_detail_content)).setText("Ten units");
		detail.findViewById(R.id.title_action_right).performClick();
		assertEquals(app.getString(R.string.biz_detail_edit_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(before, dm.getBizInfos().size());
		((EditText) detail.findViewById(R.id.biz_detail_name)).setText("Alpha");
		detail.findViewById(R.id.title_action_right).performClick();
		// After a valid save the screen stays open and its title switches to the detail title.
		assertEquals(app.getString(R.string.biz_detail_title_detail), title(detail));
		// finish() is called so the result code and the "biz" extra holding the saved Business can
		// be read.
		detail.finish();
		assertEquals(RESULT_OK, shadowOf(detail).getResultCode());
		long id = ((Business) shadowOf(detail).getResultIntent().getSerializableExtra("biz")).id;
		assertEquals("Alpha", dm.getBizInfo(id).name);

		BizMainActivity main = open(dm.getBizInfo(id));
		// The head logo starts BizDetailActivity for this business.
		main.findViewById(R.id.biz_main_head_logo).performClick();
		Intent edit = shadowOf(main).getNextStartedActivity();
		BizDetailActivity editor = Robolectric.buildActivity(BizDetailActivity.class, edit).setup().get();
		assertEquals("Alpha", ((EditText) editor.findViewById(R.id.biz_detail_name)).getText().toString());
		// The right action is pressed once before the name is typed and once after it. Only after
		// the second press is "Beta" expected in the store.
		editor.findViewById(R.id.title_action_right).performClick();
		((EditText) editor.findViewById(R.id.biz_detail_name)).setText("Beta");
		editor.findViewById(R.id.title_action_right).performClick();
		editor.finish();
		// The editor's own result code and Intent are passed back. The business screen then shows
		// the new name, the detail typed first is kept, and the screen reports RESULT_OK.
		shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("Beta", title(main));
		assertEquals("Beta", dm.getBizInfo(id).name);
		assertEquals("Ten units", dm.getBizInfo(id).detail);
		assertEquals(RESULT_OK, shadowOf(main).getResultCode());
	}

	@Test
	public void tagsBusinessThroughTagScreenAndRemovesTag() {
		// Pick a known tag and type a new one on the tag screen, the business keeps both; remove a chip
		IDataManager dm = MyccApplication.getDataManager();
		Business other = new Business();
		other.name = "Other";
		// Another business is given "VIP" so that the tag already exists when the tag screen lists
		// all tags.
		dm.saveBizTag(dm.saveBizInfo(other).id, "VIP");
		Business biz = new Business();
		biz.name = "Shop";
		dm.saveBizInfo(biz);
		BizMainActivity main = open(biz);
		View chips = main.findViewById(R.id.biz_main_tagViewGroups);
		((View) find(chips, text(main.getString(R.string.my_tag))).getParent()).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		BizTagSelectActivity tags = Robolectric.buildActivity(BizTagSelectActivity.class, pick).setup().get();
		((View) find(tags.findViewById(R.id.select_tag_all), text("VIP")).getParent()).performClick();
		((EditText) find(tags.findViewById(R.id.select_tag_selected), AutoCompleteTextView.class::isInstance)).setText("New");
		tags.findViewById(R.id.title_action_right).performClick();
		assertEquals(RESULT_OK, shadowOf(tags).getResultCode());
		shadowOf(main).receiveResult(pick, RESULT_OK, shadowOf(tags).getResultIntent());
		// The business keeps both tags in the order given: the picked one first, then the typed
		// one.
		assertEquals(Arrays.asList("VIP", "New"), dm.getBizInfo(biz.id).tagList);
		assertNotNull(find(chips, text("New")));

		// The chip is the grandparent of the "VIP" text. The chip is tapped first, then its child
		// 1, which removes the tag.
		ViewGroup chip = (ViewGroup) find(chips, text("VIP")).getParent().getParent();
		tap(main, chip);
		tap(main, chip.getChildAt(1));
		assertEquals(Arrays.asList("New"), dm.getBizInfo(biz.id).tagList);
		assertNull(find(chips, text("VIP")));
		assertEquals(RESULT_OK, shadowOf(main).getResultCode());
	}

	private static BizMainActivity open(Business biz) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BizMainActivity.class).putExtra("biz", biz);
		return Robolectric.buildActivity(BizMainActivity.class, intent).setup().get();
	}

	// A touch-down and touch-up through the screen's dispatchTouchEvent at the middle of the view's place in the window
	private static void tap(Activity activity, View view) {
		// Pending main-thread work runs first, so layout is done and the window position read
		// below is current.
		shadowOf(Looper.getMainLooper()).idle();
		int[] place = new int[2];
		view.getLocationInWindow(place);
		// Worked example: a view at window x 100 with width 40 is tapped at x 120.
		float x = place[0] + view.getWidth() / 2f;
		float y = place[1] + view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// Both events carry the same down and event time and no meta state.
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
		// Work posted by the touch handlers runs before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(android.app.Activity activity) {
		return ((TextView) activity.findViewById(R.id.title_name)).getText().toString();
	}

	/**
	 * Matches only a TextView whose whole text equals the given string.
	 */
	private static Predicate<View> text(String text) {
		return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
	}

	/**
	 * Searches depth first, testing each view before its children. It returns the first match or
	 * null, and a non-group view with no match ends its branch.
	 */
	private static View find(View root, Predicate<View> match) {
		if (match.test(root)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
