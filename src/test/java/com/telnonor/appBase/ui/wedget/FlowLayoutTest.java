package com.telnonor.appBase.ui.wedget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

	// tags wrap in rows: what does not fit beside the others starts the next row, and the layout is as tall as its rows
	@Test
	public void wrapsChildrenIntoRows() {
		FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
		flow.setPadding(5, 5, 5, 5);
		View[] tags = new View[3];
		for (int i = 0; i < tags.length; i++) {
			tags[i] = new View(RuntimeEnvironment.getApplication());
			flow.addView(tags[i], new FlowLayout.LayoutParams(60, 20));
		}
		flow.measure(MeasureSpec.makeMeasureSpec(140, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 140, flow.getMeasuredHeight());
		assertEquals(50, flow.getMeasuredHeight());
		assertEquals(5, tags[1].getTop());
		assertEquals(65, tags[1].getLeft());
		assertEquals(25, tags[2].getTop());
		assertEquals(5, tags[2].getLeft());
	}
}
