package com.telnonor.appBase.ui.wedget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTagGroupViewTest {

	// a tap on a chip shows its delete icon, and a tap on that icon removes the tag
	@Test
	public void tapChipThenIconDeletesTag() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyTagGroupView group = new MyTagGroupView(activity, null);
		activity.setContentView(group);
		group.addTag("老乡");
		final List<String> removed = new ArrayList<>();
		group.setMyTagGroupViewListener(new MyTagGroupView.MyTagGroupViewListener() {
			public void clickAddTag() {
			}

			public void afterRemoveTag(String tag) {
				removed.add(tag);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		View chip = group.getChildAt(0);
		tap(group, chip.getRight() - 2, chip.getBottom() - 2);
		tap(group, chip.getLeft() + 24, chip.getTop() + 24);
		assertEquals(1, removed.size());
		assertEquals(1, group.getChildCount());
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
