/*
 * Shows text in a square view at least 48dp wide and draws it rotated by a set angle about the
 * square's centre. The angle comes from the constructor or setAngle, and a long tag can be stored
 * with the view. simpleInitForMycc applies gray centred small text and a touch listener that turns
 * the text blue while pressed.
 */
package com.telnonor.appBase.ui.wedget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telnonor.appBase.utils.AndroidUtils;

/**
 * 可旋转角度绘制的TextView
 */
public class SlantTextView extends TextView {

	/** 在View上的Label的唯一标签 */
	private long aTag;
	private int aAngle;

	private Context aContext;

	public SlantTextView(Context context, int angle) {
		this(context);
		aAngle = angle;
	}

	public SlantTextView(Context context) {
		this(context, null);
	}

	public SlantTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidth();
		int minxWidth = (int) AndroidUtils.dip2px(48f);
		if (minxWidth > measuredWidth) {
			// Half the shortfall of the text's own width, in px, becomes equal padding on all sides.
			int padding = (minxWidth - measuredWidth + getPaddingLeft() + getPaddingRight()) / 2;
			measuredWidth = minxWidth;
			setPadding(padding, padding, padding, padding);
		}
		// Height is forced to equal width, so the view is always square.
		setMeasuredDimension(measuredWidth, measuredWidth);
	}

	public void setAngle(int angle) {
		aAngle = angle;
		invalidate();
	}

	public void setLabelTag(long tag) {
		aTag = tag;
	}

	public long getLabelTag() {
		return aTag;
	}

	// 初始化,mycc自带的
	public void simpleInitForMycc(long tag, String text) {
		setTextColor(Color.parseColor("#ABABAB"));
		setTextSize(10f);

		// Needed so that click and long-click listeners can fire, because the touch listener below
		// never consumes events.
		setClickable(true);
		setLongClickable(true);

		setText(text);
		aTag = tag;
		setGravity(Gravity.CENTER);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 动作：按下
					setTextColor(Color.parseColor("#0000ff"));
					break;
				case MotionEvent.ACTION_MOVE:
					// 动作：移动
					break;
				// Up, cancel and any other action restore the gray colour.
				default:
					setTextColor(Color.parseColor("#ABABAB"));
					break;
				}
				// Returning false lets the view's normal touch handling still run clicks and long
				// clicks.
				return false;
			}
		});

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The width is used for both pivot coordinates, which matches the square size set in
		// onMeasure.
		canvas.rotate(aAngle, this.getMeasuredWidth() / 2,
				this.getMeasuredWidth() / 2);
		super.onDraw(canvas);

	}

}
