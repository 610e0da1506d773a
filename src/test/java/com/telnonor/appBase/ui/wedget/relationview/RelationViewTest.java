package com.telnonor.appBase.ui.wedget.relationview;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;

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

}
