/*
 * Robolectric tests that MyccCircleLayout and MyccRelationCircleLayout place leaf views the same
 * way. Each test runs its checks once for each layout, after layOut measures it at 400 px wide
 * with free height.
 */
package com.telnonor.appBase.ui.wedget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.telnonor.appBase.ui.wedget.relationview.MyccRelationCircleLayout;
import com.telnonor.appBase.ui.wedget.relationview.MyccRelationLeafView;
import com.telnonor.mycc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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
			// Width 400 minus padding 100 gives radius 150. The 50 px leaf's centre (top + 25)
			// must sit 150 px above the vertical middle; for a layout 400 tall, that puts the
			// centre at 50 and the leaf's top at 25.
			assertEquals(layout.getHeight() / 2 - (400 - 100) / 2, leaf.getTop() + 25);
		}
	}

	// a wrap-content leaf's name sits clear of it: above the top leaf, below the bottom one
	@Test
	public void captionsClearTheLeaf() {
		Context context = RuntimeEnvironment.getApplication();
		for (ViewGroup layout : new ViewGroup[] { new MyccCircleLayout(context), new MyccRelationCircleLayout(context) }) {
			View top = leaf(layout, "张三");
			View bottom = leaf(layout, "李四");
			layOut(layout);
			final List<Float> baselines = new ArrayList<>();
			// The bitmap is only a drawing target. The anonymous Canvas swallows each drawText and
			// records its baseline y in call order, so index 0 is taken to be the top leaf's
			// caption and index 1 the bottom one's.
			layout.draw(new Canvas(Bitmap.createBitmap(400, layout.getHeight(), Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					baselines.add(y);
				}
			});
			assertTrue(baselines.get(0) < top.getTop());
			assertTrue(baselines.get(1) > bottom.getBottom());
		}
	}

	/**
	 * The name's hashCode serves as the id. The leaf is added without layout params, so its size
	 * comes from the layout's defaults and not a fixed 50 px.
	 */
	private static View leaf(ViewGroup layout, String name) {
		MyccRelationLeafView leaf = new MyccRelationLeafView(layout.getContext(), name, name.hashCode());
		leaf.setImageResource(R.drawable.cst_default);
		layout.addView(leaf);
		return leaf;
	}

	private static void layOut(ViewGroup layout) {
		// An UNSPECIFIED height lets each layout pick its own height, which the assertions then
		// read back through getHeight.
		layout.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
	}
}
