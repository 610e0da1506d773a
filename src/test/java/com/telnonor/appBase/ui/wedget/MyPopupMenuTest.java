/*
 * Checks that a MyPopupMenu built with the attribute-set constructor, using an empty Robolectric
 * attribute set, accepts an item and shows anchored to the activity's content view. Robolectric's
 * record of the latest PopupWindow must report it showing.
 */
package com.telnonor.appBase.ui.wedget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPopupMenuTest {

	// a menu inflated from a layout (attribute-set constructor) shows like one built in code
	@Test
	public void menuFromLayoutShows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyPopupMenu menu = new MyPopupMenu(activity, Robolectric.buildAttributeSet().build());
		menu.addMenu(1L, "新建客户");
		menu.showMenu(activity.findViewById(android.R.id.content));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}
}
