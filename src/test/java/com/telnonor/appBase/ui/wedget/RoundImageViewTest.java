/*
 * Finds the corner radius a RoundImageView actually draws with by handing it a Canvas whose
 * drawRoundRect keeps the x radius.
 */
package com.telnonor.appBase.ui.wedget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.telnonor.mycc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RoundImageViewTest {

	// on an xhdpi screen a 10dp radius from XML rounds by 20 px, and the default of 6dp by 12 px
	@Test
	@Config(qualifiers = "xhdpi")
	public void radiusScaledOnce() {
		// xhdpi has density 2, so 10dp must come out as 20 px and the 6dp default as 12 px; 40 or
		// 24 would mean the dp value was scaled twice.
		assertEquals(20f, radius(Robolectric.buildAttributeSet().addAttribute(R.attr.roundRadius, "10dp").build()), 0f);
		assertEquals(12f, radius(Robolectric.buildAttributeSet().build()), 0f);
	}

	private static float radius(AttributeSet attrs) {
		final float[] radius = new float[1];
		new RoundImageView(RuntimeEnvironment.getApplication(), attrs).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
				radius[0] = rx;
			}
		});
		// If drawRoundRect is never called, the array keeps its starting 0 and both assertions
		// fail.
		return radius[0];
	}
}
