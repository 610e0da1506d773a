/*
 * Draws ruled lines under the text of an editable box so that it looks like lined paper with up to
 * 30 rows. onDraw first works out a gap below each baseline from the line-spacing multiplier and
 * text size. It draws one line under each laid-out text line. It then keeps drawing lines below
 * the text, spaced by the average distance between laid-out baselines. When there is only one
 * line, it uses instead the distance to a second baseline, which getSecondLineHeight measures once
 * and caches. The shared Rect and Paint are reused on every draw, and the setters only change the
 * Paint before asking for a redraw.
 */
package com.telnonor.appBase.ui.wedget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

import com.telnonor.appBase.utils.AndroidUtils;

/**
 * 备注编辑控件,用EditText封装而来
 */
public class NoteEditText extends EditText {

	/** 默认的第二行高度 */
	private int defaultSecondLineHeight = 0;

	// 线的整体padding值
	private int mDefaultPadding = (int) AndroidUtils.dip2px(5f);

	/**
	 * Reused by every getLineBounds call so that drawing allocates no Rect.
	 */
	private Rect mRect;
	private Paint mPaint;

	public NoteEditText(Context context) {
		this(context, null);
	}

	public NoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRect = new Rect();
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#ffdedace"));
		mPaint.setStrokeWidth(2f);
		mPaint.setAntiAlias(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setLineColor(int color) {
		mPaint.setColor(color);
		requestLayout();
		invalidate();
	}

	public void setLineWidth(int dipValue) {
		mPaint.setStrokeWidth(AndroidUtils.dip2px(dipValue));
		requestLayout();
		invalidate();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onDraw(Canvas canvas) {
		int lineSpacing;
		int firstLineHeight = 0;
		int height = 0;
		int count = getLineCount();
		// Before Jelly Bean the multiplier stays 2, so with 30px text the gap works out as
		// (2-1)*30*2/3 = 20px.
		float spaceVlue = 2f;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			spaceVlue = getLineSpacingMultiplier();

		}
		float textSize = getTextSize();
		// Example: a multiplier of 1.5 and 30px text give 0.5*30*2/3 = 10px. The default
		// multiplier of 1 gives 0, so the minimum padding is used.
		int realLineheight = (int) ((spaceVlue - 1) * textSize * 2 / 3);
		if (realLineheight < mDefaultPadding) {
			realLineheight = mDefaultPadding;
		}

		Rect r = mRect;
		Paint paint = mPaint;
		int useHeight = 0;
		for (int i = 0; i < count; i++) {
			// getLineBounds returns the baseline y of line i and fills r with that line's bounds.
			height = getLineBounds(i, r);

			if (i == 0) {
				firstLineHeight = height;
			}
			canvas.drawLine(r.left, height + realLineheight, r.right, height
					+ realLineheight, paint);

		}
		useHeight = height;
		// 默认有30行
		int maxLines = 30;
		// 已画的总高度
		height = height + realLineheight;
		// The filler loops below draw maxLines - count extra lines, so none are drawn once the
		// text has 30 lines or more.
		if (count > 1) {
			// 平均间距
			lineSpacing = (useHeight - firstLineHeight) / (count - 1);
			for (int i = count; i < maxLines; i++) {
				height += lineSpacing;
				canvas.drawLine(r.left, height, r.right, height, paint);
			}
		} else {
			// A single line gives no spacing to average, so the gap is taken from the first
			// baseline to the measured second baseline.
			lineSpacing = getSecondLineHeight() - firstLineHeight;
			for (int i = count; i < maxLines; i++) {
				height += lineSpacing;
				canvas.drawLine(r.left, height, r.right, height, paint);
			}
		}

		// The lines are drawn before the text, so the text paints over them.
		super.onDraw(canvas);
	}

	/**
	 * 动态获取第二行的高度
	 */
	private int getSecondLineHeight() {
		if (defaultSecondLineHeight > 0) {
			return defaultSecondLineHeight;
		}
		// The appended newline forces a second layout line so that its baseline can be read. Only
		// that newline is then deleted again.
		append("\n");
		defaultSecondLineHeight = getLineBounds(1, mRect);
		// Deletes only the final character, which is the newline appended above.
		getText().delete(length() - 1, length());
		return defaultSecondLineHeight;
	}

	/**
	 * An alternative drawing pass whose extra lines step by the last baseline divided by the line
	 * count, plus the padding. It takes twice the padding per step when there is only one line,
	 * and it never calls super.onDraw.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onDraw_old(Canvas canvas) {
		int height = 0;
		int count = getLineCount();
		Rect r = mRect;
		Paint paint = mPaint;
		float spaceVlue = getLineSpacingMultiplier();
		float textSize = getTextSize();

		int realLineheight = (int) ((spaceVlue - 1) * textSize * 2 / 3);
		if (realLineheight < mDefaultPadding) {
			realLineheight = mDefaultPadding;
		}

		for (int i = 0; i < count; i++) {
			height = getLineBounds(i, r);
			canvas.drawLine(r.left, height + realLineheight, r.right, height
					+ realLineheight, paint);

		}
		int maxLines = 30;
		int lineSpacing = height / count;
		height = height + realLineheight;
		if (count > 1) {
			// 平均间距
			for (int i = count; i < maxLines; i++) {
				height += lineSpacing + realLineheight;
				canvas.drawLine(r.left, height, r.right, height, paint);
			}
		} else {
			for (int i = count; i < maxLines; i++) {
				height += lineSpacing + (realLineheight * 2);
				canvas.drawLine(r.left, height, r.right, height, paint);
			}

		}
	}
}
