/*
 * Arranges leaf image children around a circle centred in the view, giving each leaf an arc in
 * proportion to its weight, and puts each leaf's matching slanted label partway toward the centre.
 * It also paints spokes and caption text under the children. onLayout and drawLinkLines each work
 * out the radius and the same run of slice angles from the view size, the padding and the weights,
 * so both must change together for lines and captions to stay on their leaves.
 */
package com.telnonor.appBase.ui.wedget.relationview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telnonor.appBase.ui.wedget.SlantTextView;
import com.telnonor.appBase.utils.AndroidUtils;
import com.telnonor.appBase.utils.StringUtils;

public class MyccRelationCircleLayout extends ViewGroup {
    private Paint mLinkLinePaint;
	private Paint mTagTextPaint;
    /**
     * Subtracted from the shorter side before halving it to get the radius, so a larger value
     * pulls the leaves toward the centre.
     */
    private float mRadiusPadding;
    /**
     * Gates only the spokes and captions in dispatchDraw; children are drawn either way.
     */
    private boolean mLinkLineVisible;

    public MyccRelationCircleLayout(Context context) {
        this(context, null);
    }

	public MyccRelationCircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
		mLinkLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinkLinePaint.setColor(Color.parseColor("#D6E4F3"));
        mLinkLinePaint.setStrokeWidth(AndroidUtils.dip2px(1));

		mTagTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTagTextPaint.setColor(Color.parseColor("#6e6e6e"));
		mTagTextPaint.setTextSize(AndroidUtils.sp2px(12));

		mRadiusPadding = AndroidUtils.dip2px(75);
        mLinkLineVisible = true;
	}

    public MyccRelationCircleLayout(Context context, float linkLineWidth, int linkLineColor, float linkLineDotRadius, int linkLineDotColor,
                                    float radiusPadding, float tagTextSize, int tagTextColor) {
        // Delegating first creates both paints and the default padding, which the calls below
        // overwrite; width, padding and text size are taken as pixels.
        this(context, null);
        mLinkLinePaint.setColor(linkLineColor);
        mLinkLinePaint.setStrokeWidth(linkLineWidth);

        mRadiusPadding = radiusPadding;

        mTagTextPaint.setColor(tagTextColor);
        mTagTextPaint.setTextSize(tagTextSize);
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The desired size is that of the largest visible child, before the minimums and the specs
		// are applied.
		int maxHeight = 0;
        int maxWidth = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; ++i) {
			View childView = getChildAt(i);
			if (childView.getVisibility() != GONE) {
				measureChild(childView, widthMeasureSpec, heightMeasureSpec);
				maxWidth = Math.max(maxWidth, childView.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, childView.getMeasuredHeight());
			}
        }
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        maxWidth = resolveSize(maxWidth, widthMeasureSpec);
		maxHeight = resolveSize(maxHeight, heightMeasureSpec);

        // The height is the resolved width plus 50 dp; for example a 400 px width at density 1
        // gives a 400x450 view.
        setMeasuredDimension(maxWidth, maxWidth + (int) AndroidUtils.dip2px(50));
	}

    private LayoutParams layoutParams(View v) {
		return (LayoutParams) v.getLayoutParams();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		// Only leaves add weight, so a leaf's share of 360 degrees is its weight over this sum.
		float sumWeight = 0.0f;
        for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
            if (isNodeChildView(child)) {
                LayoutParams lp = layoutParams(child);
                sumWeight += lp.weight;
            }
        }

		int realW = getWidth();
		int realH = getHeight();

		float smaller = (realW > realH) ? realH : realW;
        // Example: a 400x450 px layout with a radius padding of 150 px gives a radius of
        // (400 - 150) / 2 = 125 px, as in drawLinkLines.
        float radius = (smaller - mRadiusPadding) / 2.0f;
		float sumAngle = 360.0f;

        // Starts half an even slice before 270 degrees, which points straight up because screen y
        // grows downward. With 4 leaves of weight 1 it is 270 - 45 = 225, slices are 90 wide and
        // the centres fall at 270, 360, 450 and 540: top, right, bottom, left.
        float startAngle = 270 - 360.0f / (getLeafChildCount() * 2);
        for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
            if (isNodeChildView(child)) {
                LayoutParams lp = layoutParams(child);
                float perAngle = sumAngle / sumWeight * lp.weight;
                float centerAngle = startAngle + perAngle / 2;

				// Positive sine moves down, so angles run clockwise on screen.
				int centerX = (int) (radius * Math.cos(Math.toRadians(centerAngle))) + realW / 2;
				int centerY = (int) (radius * Math.sin(Math.toRadians(centerAngle))) + realH / 2;

				int w = child.getMeasuredWidth() / 2;
				int h = child.getMeasuredHeight() / 2;

				// A MATCH_PARENT dimension spans the whole layout on that axis instead of centring
				// the child on its circle point.
				int left = lp.width == LayoutParams.MATCH_PARENT ? 0 : centerX - w;
				int top = lp.height == LayoutParams.MATCH_PARENT ? 0 : centerY - h;
				int right = lp.width == LayoutParams.MATCH_PARENT ? realW : centerX + w;
				int bottom = lp.height == LayoutParams.MATCH_PARENT ? realH : centerY + h;
				child.layout(left, top, right, bottom);

                // 根据tag找到标签提示
				SlantTextView slantTextView = this.getRelationLabelView((MyccRelationLeafView) child);
				if (slantTextView != null) {
                    // The label sits on the same ray at three fifths of the radius; with a 125 px
                    // radius that is 75 px from the centre.
                    float tagLabelCenterX = (float) (radius * Math.cos(Math.toRadians(centerAngle)) * 3.0 / 5) + realW / 2;
                    float tagLabelCenterY = (float) (radius * Math.sin(Math.toRadians(centerAngle)) * 3.0 / 5) + realH / 2;

					int labelW = slantTextView.getMeasuredWidth() / 2;
					int labelH = slantTextView.getMeasuredHeight() / 2;
					int tagLabelLeft = (int) (lp.width == LayoutParams.MATCH_PARENT ? 0 :  tagLabelCenterX - labelW);
					int tagLabelTop = (int) (lp.height == LayoutParams.MATCH_PARENT ? 0 : tagLabelCenterY - labelH);
					int tagLabelRight = (int) (lp.width == LayoutParams.MATCH_PARENT ? realW : labelW + tagLabelCenterX);
					int tagLabelBottom = (int) (lp.height == LayoutParams.MATCH_PARENT ? realH : labelH + tagLabelCenterY);
					slantTextView.layout(tagLabelLeft, tagLabelTop, tagLabelRight, tagLabelBottom);

					// The angle is reduced to 0..360. Centres in the lower half, below 180, tilt
					// by the angle minus 90 and the rest by plus 90, so a top leaf at 270 gets 360
					// and a bottom leaf at 90 gets 0.
					centerAngle = centerAngle % 360;
					if (centerAngle < 180) {
						slantTextView.setAngle((int) centerAngle - 90);
					} else {
						slantTextView.setAngle((int) centerAngle + 90);
					}
				}
				lp.startAngle = startAngle;
				startAngle += perAngle;
				lp.endAngle = startAngle;
            }
        }

		// Requests a redraw so dispatchDraw paints spokes and captions for the new positions.
		invalidate();
	}
	
	/**
	 * Counts leaves whatever their visibility; the count fixes the start angle, while weights size
	 * the slices.
	 */
	public int getLeafChildCount() {
		int leafCount = 0;		

		int count = getChildCount();
		for (int i=0; i<count; ++i) {
			View child = getChildAt(i);
			if (child instanceof MyccRelationLeafView) {
                leafCount++;
            }
			
		}
		return leafCount;
	}
	
	private boolean isNodeChildView(View v) {		
		if (v instanceof MyccRelationLeafView)
			return true;
		return false;
	}
	
	/**
	 * Returns the first SlantTextView whose label tag equals the leaf's tag by ==, or null when
	 * none matches.
	 */
	public SlantTextView getRelationLabelView(MyccRelationLeafView leafView) {		
		SlantTextView relationLabel = null;
		int count = getChildCount();
		for (int i=0; i<count; ++i) {
			View child = getChildAt(i);
			if (child instanceof SlantTextView) {
				SlantTextView tagView = (SlantTextView) child;
				if (tagView.getLabelTag() == leafView.getLeafTag()) {
					relationLabel = tagView;
					break;
				}	
			}		
		}
		return relationLabel;		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
        // Spokes are painted before super.dispatchDraw so the children cover them.
        if (mLinkLineVisible) {
            drawLinkLines(canvas);
        }
		super.dispatchDraw(canvas);
    }
	
	private void drawLinkLines(Canvas canvas) {
		int count = getChildCount();
		int leafCount = getLeafChildCount();
        if (count >= 1) {
            float sumWeight = 0.0f;
            for (int i = 0; i < count; ++i) {
				View child = getChildAt(i);
                if (isNodeChildView(child)) {
                    LayoutParams lp = layoutParams(child);
                    sumWeight += lp.weight;
                }
            }

			int realW = getWidth();
			int realH = getHeight();

			float smaller = (realW > realH) ? realH : realW;
            float radius = (smaller - mRadiusPadding) / 2.0f;
			float sumAngle = 360.0f;

            float startAngle = 270 - 360.0f / (leafCount * 2);

			// 判断标签方向(上方的标签画在节点上面)
			float topTagStartAngle = 270 - 360.0f / (leafCount * 2) - 45;
			float topTagEndAngle = 315 - 260.0f / (leafCount * 2);

            float centerX = realW / 2;
            float centerY = realH / 2;
			for (int i = 0; i < count; ++i) {
				View child = getChildAt(i);
                if (isNodeChildView(child)) {
                    LayoutParams lp = layoutParams(child);
                    float perAngle = sumAngle / sumWeight * lp.weight;
                    float centerAngle = startAngle + perAngle / 2;

					float x1 = (float) (radius * Math.cos(Math.toRadians(centerAngle))) + centerX;
					float y1 = (float) (radius * Math.sin(Math.toRadians(centerAngle))) + centerY;
                    // The spoke runs from 36 dp out from the centre to 25 dp short of the circle.
                    float x2 = (float) (AndroidUtils.dip2px(36) * Math.cos(Math.toRadians(centerAngle))) + centerX;
                    float y2 = (float) (AndroidUtils.dip2px(36) * Math.sin(Math.toRadians(centerAngle))) + centerY;

                    float x3 = (float) ((radius - AndroidUtils.dip2px(25)) * Math.cos(Math.toRadians(centerAngle))) + centerX;
                    float y3 = (float) ((radius - AndroidUtils.dip2px(25)) * Math.sin(Math.toRadians(centerAngle))) + centerY;

                    canvas.drawLine(x2, y2, x3, y3, mLinkLinePaint);

                    if (child instanceof MyccRelationLeafView) {
                        String tagText = ((MyccRelationLeafView) child).getText();
                        if (StringUtils.isNotBlank(tagText)) {
                            Paint.FontMetrics metrics = mTagTextPaint.getFontMetrics();
                            float textWidth = mTagTextPaint.measureText(tagText);
                            float tagX = x1 - (textWidth / 2);
                            float sliceStartAngle = startAngle % 360;
                            float tagY;
                            if ((sliceStartAngle < topTagStartAngle) || (sliceStartAngle > topTagEndAngle)) {
                                // The baseline lies one full text height (bottom minus the
                                // negative top) under the leaf's lower edge, so the text clears
                                // it.
                                tagY = y1 + child.getMeasuredHeight() / 2 + metrics.bottom - metrics.top;
                            } else {
                                // The baseline lies the descent above the leaf's upper edge, so
                                // descenders do not overlap it.
                                tagY = y1 - child.getMeasuredHeight() / 2 - metrics.bottom;
                            }
                            canvas.drawText(tagText, tagX, tagY, mTagTextPaint);
                        }
                    }

                    startAngle += perAngle;
                }
            }
        }
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		// Copies only width and height; weight comes from a LinearLayout.LayoutParams if given,
		// otherwise it stays 1.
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
		// Returning false for other params makes ViewGroup convert them through
		// generateLayoutParams when a child is added.
		return (p instanceof LayoutParams);
	}
		
	/**
	 * Holds a weight (1 by default) and the angle span given to the child in the last layout pass.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public float weight;
		private float startAngle;
		private float endAngle;
		
		public LayoutParams(int w, int h) {
			super(w, h);
			weight = 1;
		}

		/**
		 * Width and height come from XML; weight is set to 1, and no weight attribute is read.
		 */
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			weight = 1;
		}

	}
	
}
