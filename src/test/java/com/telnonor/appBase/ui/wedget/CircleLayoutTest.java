package com.telnonor.appBase.ui.wedget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.telnonor.appBase.ui.wedget.relationview.MyccRelationCircleLayout;
import com.telnonor.appBase.ui.wedget.relationview.MyccRelationLeafView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleLayoutTest {

	// with a radius padding other than the default, a leaf sits on the circle the link lines use: radius (width - padding) / 2
	@Test
	public void leavesSitOnTheLineCircle() {
		Context context = RuntimeEnvironment.getApplication();
		MyccCircleLayout circle = new MyccCircleLayout(context);
		circle.setRadiusPadding(100);
		MyccRelationCircleLayout relation = new MyccRelationCircleLayout(context, 1, 0, 2, 0, 100, 20, 0);
		for (ViewGroup layout : new ViewGroup[] { circle, relation }) {
			View leaf = new MyccRelationLeafView(context, "张三", 1L);
			layout.addView(leaf, new ViewGroup.LayoutParams(50, 50));
			layOut(layout);
			assertEquals(layout.getHeight() / 2 - (400 - 100) / 2, leaf.getTop() + 25);
		}
	}

	private static void layOut(ViewGroup layout) {
		layout.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
	}
}
