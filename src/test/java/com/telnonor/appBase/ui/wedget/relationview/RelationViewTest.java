package com.telnonor.appBase.ui.wedget.relationview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.telnonor.mycc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelationViewTest {

	// a center image set as a drawable before any leaf stays attached once when the first leaf comes
	@Test
	public void centerDrawableBeforeFirstLeaf() {
		MyccRelationViewBak view = new MyccRelationViewBak(RuntimeEnvironment.getApplication());
		view.setCenterNodeImageDrawable(new ColorDrawable(0xFF00FF00));
		view.addLeafNode("张三", 1L, R.drawable.cst_default);
		assertEquals(3, view.getChildCount());
	}

	// after a reload from 12 relations to none, the add button shows again
	@Test
	public void addButtonBackAfterRemovingAll() {
		Context context = RuntimeEnvironment.getApplication();
		MyccRelationView view = new MyccRelationView(context);
		MyccRelationViewBak bak = new MyccRelationViewBak(context);
		for (long i = 0; i < 12; i++) {
			view.addLeafNode("客户" + i, "同事", i, R.drawable.cst_default);
			bak.addLeafNode("客户" + i, i, R.drawable.cst_default);
		}
		assertEquals(View.GONE, view.getChildAt(1).getVisibility());
		view.removeAllLeafNodes();
		bak.removeAllLeafNodes();
		assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, bak.getChildAt(1).getVisibility());
	}
}
