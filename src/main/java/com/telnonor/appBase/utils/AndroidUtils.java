/*
 * Converts between dp, sp and pixels with the display metrics of Resources.getSystem(), so no
 * Context is needed.
 */
package com.telnonor.appBase.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 单位换算，按系统屏幕密度计算，无需Context
 */
public class AndroidUtils {

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static float dip2px(float dp) {
		// Returns the unrounded float. sp2px and px2dip round to the nearest int by adding 0.5
		// before truncating: px 3 at density 2 gives 1.5 + 0.5 = 2.
		return dp * metrics().density;
	}

	public static int sp2px(float sp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics()) + 0.5f);
	}

	public static int px2dip(float px) {
		return (int) (px / metrics().density + 0.5f);
	}
}
