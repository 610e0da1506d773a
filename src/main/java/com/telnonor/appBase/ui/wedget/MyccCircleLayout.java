/*
 * Places its children by weight around a circle centred in the view. For each child it draws a
 * spoke from the centre with a dot two-thirds along, and for leaf views a text label above or
 * below the child. onLayout and drawLinkLines each recompute the same weights, radius and angles
 * on their own, so a change to the angle or radius formula must be made in both, or the lines will
 * miss the children. The weight comes from each child's layout params, and every setter requests a
 * new layout and a redraw.
 */
package com.telnonor.appBase.ui.wedget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telnonor.appBase.ui.wedget.relationview.MyccRelationLeafView;
import com.telnonor.appBase.utils.AndroidUtils;
import com.telnonor.appBase.utils.StringUtils;

public class MyccCircleLayout extends ViewGroup {

	private Paint mLinkLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLinkLineDotPaint;
	private Paint mTagTextPaint;
	/**
	 * Radius in px of the dot drawn on each spoke.
	 */
	private float mLinkLineDotRadius;
	/**
	 * Subtracted from the smaller side before halving, so the ring radius is (min(width, height) -
	 * mRadiusPadding) / 2.
	 */
	private float mRadiusPadding;
	private boolean mLinkLineVisible;

	public MyccCircleLayout(Context context) {
		this(context, null);
	}

	public MyccCircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinkLinePaint.setColor(Color.parseColor("#D6E4F3"));
		mLinkLinePaint.setStrokeWidth(AndroidUtils.dip2px(1));
		mLinkLineDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinkLineDotPaint.setColor(Color.parseColor("#7699C2"));
		mTagTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTagTextPaint.setColor(Color.parseColor("#6e6e6e"));
		mTagTextPaint.setTextSize(AndroidUtils.sp2px(12));
		mRadiusPadding = AndroidUtils.dip2px(75);
		mLinkLineVisible = true;
		mLinkLineDotRadius = AndroidUtils.dip2px(2);
	}
	
	/**
	 * Starts from the defaults set by the two-argument constructor with a null AttributeSet, then
	 * replaces the colors, line width, dot radius, padding and text settings.
	 */
	public MyccCircleLayout(Context context, float linkLineWidth, int linkLineColro, float linkLineDotRadius, int linkLineDotColor, float radiusPadding,float tagTextSize,int tagTextColor) {
		this(context, null);
		mLinkLinePaint.setColor(linkLineColro);
		mLinkLinePaint.setStrokeWidth(linkLineWidth);
		mLinkLineDotPaint.setColor(linkLineDotColor);
		mRadiusPadding = radiusPadding;
		mLinkLineDotRadius = linkLineDotRadius;
		mTagTextPaint.setColor(tagTextColor);
		mTagTextPaint.setTextSize(tagTextSize);
	}

	public void setLinkLineWidth(float linkLineWidth) {
		mLinkLinePaint.setStrokeWidth(linkLineWidth);
		requestLayout();
		invalidate();
	}

	public void setLinkLineColor(int linkLineColor) {
		mLinkLinePaint.setColor(linkLineColor);
		requestLayout();
		invalidate();
	}

	public void setLinkLineDotWidth(float linkLineDotWidth) {
		mLinkLineDotPaint.setStrokeWidth(linkLineDotWidth);
		requestLayout();
		invalidate();
	}

	public void setLinkLineDotColor(int linkLineDotColro) {
		mLinkLineDotPaint.setColor(linkLineDotColro);
		requestLayout();
		invalidate();
	}

	public void setLinkLineDotRadius(float linkLineDotRadius) {
		mLinkLineDotRadius = linkLineDotRadius;
		requestLayout();
		invalidate();
	}

	public void setRadiusPadding(float radiusPadding) {
		mRadiusPadding = radiusPadding;
		requestLayout();
		invalidate();
	}
	
	public void setLinkLineVisible(boolean linkLineVisible) {
		this.mLinkLineVisible = linkLineVisible;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		int maxHeight = 0;
		int maxWidth = 0;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			}
		}
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
		// Width follows the spec from the widest child; the height is not taken from the spec.
		int totalWidth = resolveSize(maxWidth, widthMeasureSpec);
		resolveSize(maxHeight, heightMeasureSpec);
		// height follows the width, plus room for the tag text
		setMeasuredDimension(totalWidth, totalWidth+(int)AndroidUtils.dip2px(50));
	}

	private LayoutParams layoutParams(View child) {
		return (LayoutParams) child.getLayoutParams();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childs = getChildCount();

		float totalWeight = 0;
		for (int i = 0; i < childs; i++) {
			final View child = getChildAt(i);
			LayoutParams lp = layoutParams(child);
			totalWeight += lp.weight;
		}

		int width = getWidth();
		int height = getHeight();
		
		// Example: width 600 px, height 650 px and padding 150 px give radius (600 - 150) / 2 =
		// 225.
		final float radiusWidth = width > height ? height : width;
		// The same radius as drawLinkLines, so the lines reach the children.
		final float radius = (radiusWidth - mRadiusPadding) / 2;
		
		float angleRange = 360f;
		float angle;
		float centerAngle;
		// Starts half an equal slot before 270°, which points straight up because screen y grows
		// downward. With equal weights, the first child's slot is therefore centred at the top.
		// Example: 4 children give 270 - 45 = 225, so the slots run 225-315, 315-405 and so on,
		// with centres at 270, 0, 90 and 180 degrees.
		float startAngle = 270 - angleRange / (childs * 2);

		for (int i = 0; i < childs; i++) {
			final View child = getChildAt(i);
			LayoutParams lp = layoutParams(child);
			// Each slot's share of 360° is proportional to the child's weight; the default weight
			// of 1 gives equal slots.
			angle = angleRange / totalWeight * lp.weight;
			centerAngle = startAngle + angle/2;

			// Offset of the slot centre on the circle. Continuing the example, centre 270 with
			// radius 225 gives (0, -225), so in a 600x650 view the child is centred at (300, 100).
			int x = (int) (radius * Math.cos(Math.toRadians(centerAngle)));
			int y = (int) (radius * Math.sin(Math.toRadians(centerAngle)));

			x += width / 2;
			y += height / 2;
			
			int halfChildWidth = child.getMeasuredWidth()/2 ;
			int halfChildHeight = child.getMeasuredHeight() /2 ;  

			int left = 0;
			int top = 0;
			int right = width;
			int bottom = height;
			// A MATCH_PARENT dimension spans the whole view on that axis instead of being centred
			// on the point.
			if(lp.width!=LayoutParams.MATCH_PARENT){
				left = x - halfChildWidth;
				right = x + halfChildWidth;
			}
			if(lp.height!=LayoutParams.MATCH_PARENT){
				top = y - halfChildHeight;
				bottom = y + halfChildHeight;
			}
 			
			child.layout(left, top, right, bottom);
			// Stores the slot bounds in the child's params, then moves startAngle on to the next
			// slot.
			lp.startAngle = startAngle;
			startAngle += angle;
			lp.endAngle = startAngle;
		}

		invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if(mLinkLineVisible){
			drawLinkLines(canvas);
		} 
		super.dispatchDraw(canvas);
	}

	private void drawLinkLines(Canvas canvas) {
		int childs = getChildCount();
		if (childs >= 1) {
			float totalWeight = 0;
			for (int i = 0; i < childs; i++) {
				final View child = getChildAt(i);
				LayoutParams lp = layoutParams(child);
				totalWeight += lp.weight;
			}

			int width = getWidth();
			int height = getHeight();
			
			final float radiusWidth = width > height ? height : width;
			final float radius = (radiusWidth - mRadiusPadding) / 2;
			
			float angleRange = 360f;
			float angle;
			float centerAngle;
			float startAngle = 270 - angleRange / (childs * 2);
			// Labels whose slot starts between these two bounds go above the child, and the rest
			// go below. With 4 children the bounds are 180 and 282.5. The top slot starts at 225,
			// so its label goes above; slots starting at 315, 45 (405 mod 360) and 135 put theirs
			// below.
			float topTagStartAngle = 225 - angleRange / (childs * 2);
			float topTagEndAngle = 315 - 260f / (childs * 2);

			float oX = width / 2;
			float oY = height / 2;
			
			for (int i = 0; i < childs; i++) {
				final View child = getChildAt(i);
				LayoutParams lp = layoutParams(child);
				angle = angleRange / totalWeight * lp.weight;
				centerAngle = startAngle + angle/2;

				float x = (float) (radius * Math.cos(Math.toRadians(centerAngle)));
				float y = (float) (radius * Math.sin(Math.toRadians(centerAngle)));

				x += oX;
				y += oY;
				
				// The dot lies two-thirds of the way from the centre to the child, along the same
				// direction.
				float dx = (float) (radius * Math.cos(Math.toRadians(centerAngle)) * 2/3);
				float dy = (float) (radius * Math.sin(Math.toRadians(centerAngle)) * 2/3);
				
				dx += oX;
				dy += oY;
				
				canvas.drawLine(oX, oY, x,y,mLinkLinePaint);
				canvas.drawCircle(dx, dy, mLinkLineDotRadius, mLinkLineDotPaint);
				
				if(child instanceof MyccRelationLeafView){
					String text = ((MyccRelationLeafView)child).getText();
					if(StringUtils.isNotBlank(text)){
						
						FontMetrics fm = mTagTextPaint.getFontMetrics(); 
						float textWidth = mTagTextPaint.measureText(text);
						// Centres the label horizontally on the child's centre, using the measured
						// text width.
						float tagX = x - textWidth/2;  
						float tagY;
						float slotStartAngle = (startAngle % 360);
						// tags in the top sector go above the child, the others below
						if(slotStartAngle < topTagStartAngle || slotStartAngle > topTagEndAngle){
							// Below the child: the baseline drops by half the child's measured
							// height plus one full line height.
							tagY = y + child.getMeasuredHeight() / 2 + fm.bottom - fm.top;
						}else {
							// Above the child, the baseline sits fm.bottom above the child's top
							// edge, so descenders stay clear of it.
							tagY = y - child.getMeasuredHeight() / 2 - fm.bottom;
						}
						
						canvas.drawText(text, tagX, tagY, mTagTextPaint);
					}	
				}
				startAngle += angle;

			}
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
		// When converting from other params, weight is copied only from LinearLayout params;
		// anything else keeps the default of 1.
		LayoutParams lp = new LayoutParams(p.width, p.height);
		if (p instanceof LinearLayout.LayoutParams) {
			lp.weight = ((LinearLayout.LayoutParams) p).weight;
		}
		return lp;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		
		/**
		 * Relative share of the circle; only its ratio to the sum of all children's weights
		 * matters.
		 */
		public float weight = 1;
		private float startAngle;
		private float endAngle;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

	}

}
