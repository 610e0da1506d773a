/*
 * Clips an image view's whole drawing to a rounded rectangle and strokes an oval border over it.
 * draw stacks two offscreen layers: the first holds a white rounded rectangle, and the second uses
 * SRC_IN so that the view's own drawing survives only where that rectangle has pixels. onLayout
 * keeps the rectangle matched to the view's size. The radius and border come from XML attributes,
 * or from the setters, which trigger a redraw.
 */
package com.telnonor.appBase.ui.wedget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telnonor.mycc.R;

public class RoundImageView extends ImageView {

	private final RectF roundRect = new RectF();
	private float rectRadius = 6;
	private final Paint maskPaint = new Paint();
	private final Paint zonePaint = new Paint();
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		borderPaint.setStyle(Paint.Style.STROKE);
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.RoundImageView, 0, 0);
		try {
			// The radius comes in pixels; its default is 6dp.
			rectRadius = typedArray.getDimension(R.styleable.RoundImageView_roundRadius, 6 * context.getResources().getDisplayMetrics().density);

			int borderColor = typedArray.getColor(R.styleable.RoundImageView_borderColor, Color.WHITE);
			// getDimension yields pixels, and the default here is a raw 2px.
			float borderWidth = typedArray.getDimension(R.styleable.RoundImageView_borderWidth, 2);
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
		} finally {
			typedArray.recycle();
		}

		init();
	}

	public RoundImageView(Context context) {
		this(context, null);
	}

	private void init() {
		maskPaint.setAntiAlias(true);
		// SRC_IN keeps the incoming pixels only where the layer below already has content, which
		// is the rounded rectangle.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		zonePaint.setAntiAlias(true);
		zonePaint.setColor(Color.WHITE);
	}

	public void setRectRadius(float radius) {
		this.rectRadius = radius;
		invalidate();
	}

	public void setBoderWidth(float width) {
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = this.getWidth();
		int h = this.getHeight();
		// Local coordinates covering the whole view, used both as layer bounds and as the clip
		// shape.
		roundRect.set(0, 0, w, h);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawRoundRect(roundRect, rectRadius, rectRadius, zonePaint);
		canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);

		// A full 360-degree arc is an oval inscribed in the view. It is drawn inside the masked
		// layer, so the half of the stroke outside the rounded rectangle is cut off.
		canvas.drawArc(roundRect, 0, 360, true, borderPaint);
		// Two restores match the two saveLayer calls and composite the mask and then the base
		// layer onto the canvas.
		canvas.restore();
		canvas.restore();
	}

}
