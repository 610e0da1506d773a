/*
 * Shows a relation graph whose leaf avatars sit in a MyccCircleLayout that fills this
 * RelativeLayout, with an optional centered avatar and an add button pinned top-right. Each leaf
 * reports menu choices through a per-leaf listener: delete opens a confirmation dialog here, while
 * detail and edit are forwarded to the MyccRelationViewListener with the leaf's tag. Leaf counts
 * come from the circle layout's plain child count, and only leaves are added to it here. That
 * count decides whether the center avatar is attached and whether the add button shows; the button
 * is hidden from 12 leaves on.
 */
package com.telnonor.appBase.ui.wedget.relationview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telnonor.appBase.ui.wedget.MyccCircleLayout;
import com.telnonor.appBase.ui.wedget.RoundImageView;
import com.telnonor.appBase.utils.AndroidUtils;
import com.telnonor.mycc.R;

public class MyccRelationViewBak extends RelativeLayout {
    private MyccCircleLayout mCircleLayout;
    private int mLeafNodeSize;
    private int mCenterNodeSize;
    /**
     * Null until a center image is set; it is kept after being detached so addLeafNode can attach
     * it again.
     */
    private RoundImageView centerNodeImgView;
    private ImageView mAddNodeImgView;
    private MyccRelationViewListener mRelationViewListener;

    public MyccRelationViewBak(Context context) {
        this(context, null);
    }

    public MyccRelationViewBak(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each attribute is read by index with a dp default converted to pixels, and the array is
        // recycled in the finally block even if a step throws.
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundImageView, 0, 0);
        float tagTextSize;
        try {
            mLeafNodeSize = (int) ta.getDimension(4, AndroidUtils.dip2px(50.0f));
            mCenterNodeSize = (int) ta.getDimension(5, AndroidUtils.dip2px(72.0f));
            int linkColor = ta.getColor(1, Color.parseColor("#D6E4F3"));
            float linkWidth = ta.getDimension(0, AndroidUtils.dip2px(1.0f));
            int dotColor = ta.getColor(3, Color.parseColor("#7699C2"));
            float dotRadius = ta.getDimension(2, AndroidUtils.dip2px(4.0f));
            float radiusPadding = ta.getDimension(6, AndroidUtils.dip2px(72.0f));
            int tagTextColor = ta.getColor(7, Color.parseColor("#6e6e6e"));
            // Fixed at 12sp in pixels; not read from the attributes.
            tagTextSize = AndroidUtils.sp2px(12.0f);


            // Added before the add button and center image, so those are drawn on top of the
            // circle.
            mCircleLayout = new MyccCircleLayout(getContext(), linkWidth, linkColor, dotRadius, dotColor, radiusPadding, tagTextSize, tagTextColor);
            LayoutParams circleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mCircleLayout, circleParams);

            // 初始化关系视图添加按钮
            mAddNodeImgView = new ImageView(getContext());
            mAddNodeImgView.setImageResource(R.drawable.relation_add);
            mAddNodeImgView.setClickable(true);
            mAddNodeImgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRelationViewListener != null) mRelationViewListener.onClickAdd();
                }
            });
            int addNodeSize = (int) AndroidUtils.dip2px(55.0f);
            LayoutParams params2 = new LayoutParams(addNodeSize, addNodeSize);
            params2.addRule(ALIGN_PARENT_TOP);
            params2.addRule(ALIGN_PARENT_RIGHT);
            // Raw pixel margins, so their apparent size varies with screen density.
            params2.setMargins(0, 32, 32, 0);
            addView(mAddNodeImgView, params2);
        } finally {
            ta.recycle();
        }

    }

    /**
     * Replaces any previous center view and attaches the new one immediately, whatever the leaf
     * count, with no border.
     */
    public void setCenterNodeImageDrawable(Drawable drawable) {
        if (centerNodeImgView != null) {
            removeView(centerNodeImgView);
            centerNodeImgView = null;
        }
        centerNodeImgView = new RoundImageView(getContext());
        centerNodeImgView.setImageDrawable(drawable);
        centerNodeImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        centerNodeImgView.setRectRadius(mCenterNodeSize / 2.0f);
        LayoutParams params = new LayoutParams(mCenterNodeSize, mCenterNodeSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(centerNodeImgView, params);
    }

    public void setCenterNodeImageResource(int resId) {
        setCenterNodeImageResource(resId, false);
    }

    /**
     * Builds and stores the view but attaches it only when the circle already has a child;
     * otherwise the first addLeafNode attaches it. The border is set only when onlyMastHasBorder
     * is true.
     */
    public void setCenterNodeImageResource(int mastContact, boolean onlyMastHasBorder) {
        if (centerNodeImgView != null) {
            removeView(centerNodeImgView);
            centerNodeImgView = null;
        }
        centerNodeImgView = new RoundImageView(getContext());
        centerNodeImgView.setImageResource(mastContact);
        centerNodeImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        centerNodeImgView.setRectRadius(mCenterNodeSize / 2.0f);
        if (onlyMastHasBorder) {
            centerNodeImgView.setBoderWidth(2.0f);
            centerNodeImgView.setBorderColor(getResources().getColor(R.color.head_icon_border));
        }

        if (mCircleLayout.getChildCount() > 0) {
            LayoutParams params = new LayoutParams(mCenterNodeSize, mCenterNodeSize);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(centerNodeImgView, params);
        }
    }

    /**
     * Adds one bordered leaf avatar of mLeafNodeSize and routes its menu choices by optCode,
     * passing the tag captured here.
     */
    public void addLeafNode(String title, final long tag, int resId) {
        final MyccRelationLeafViewBak leafNodeView = new MyccRelationLeafViewBak(getContext(), title, tag);
        leafNodeView.setImageResource(resId);
        leafNodeView.setRectRadius(mLeafNodeSize / 2.0f);
        leafNodeView.setBorderColor(getResources().getColor(R.color.head_icon_border));
        leafNodeView.setBoderWidth(2.0f);

        leafNodeView.setMyccRelationLeafViewListener(new MyccRelationLeafViewBak.MyccRelationLeafViewListener() {
            @Override
            public void onClickMenu(final long tag, int optCode) {
                // The dialog is shown even when no listener is set; the listener only learns of
                // the deletion after the user confirms.
                if (optCode == MyccRelationLeafViewBak.optDelete) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(getResources().getString(R.string.relation_delete_warn))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.sure),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The leaf is removed before the listener is told, so
                                            // the count-based center and add-button updates have
                                            // already run.
                                            removeLeafNode(leafNodeView);
                                            if (mRelationViewListener != null) {
                                                mRelationViewListener.afterDelete(tag);
                                            }
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                // Detail and edit are dropped when no listener is set, and an optCode matching
                // none of the three constants does nothing.
                if (mRelationViewListener != null) {
                    if (optCode == MyccRelationLeafViewBak.optDetail) {
                        mRelationViewListener.onClickDetail(tag);
                    } else if (optCode == MyccRelationLeafViewBak.optEdt) {
                        mRelationViewListener.onClickEdit(tag);
                    }
                }
            }
        });

        MyccCircleLayout.LayoutParams params = new MyccCircleLayout.LayoutParams(mLeafNodeSize, mLeafNodeSize);
        mCircleLayout.addView(leafNodeView, params);

        // A count of 1 means this is the first leaf, so a center image set earlier is attached
        // now, unless the drawable setter has already attached it.
        if (mCircleLayout.getChildCount() == 1 && centerNodeImgView != null && centerNodeImgView.getParent() == null) {
            LayoutParams params1 = new LayoutParams(mCenterNodeSize, mCenterNodeSize);
            params1.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(centerNodeImgView, params1);
        }

        // Example: with 11 leaves, adding one makes 12 and hides the add button; removing one
        // brings the count back to 11 and shows it again.
        if (mCircleLayout.getChildCount() >= 12) {
            mAddNodeImgView.setVisibility(GONE);
        }
    }

    /**
     * Removes the leaf, detaches the center image once none remain, and shows the add button
     * whenever fewer than 12 remain.
     */
    public void removeLeafNode(MyccRelationLeafViewBak leafNode) {
        mCircleLayout.removeView(leafNode);
        // Only detaches the view; the field keeps it, so the next first leaf attaches it again.
        if (mCircleLayout.getChildCount() == 0 && centerNodeImgView != null) {
            removeView(centerNodeImgView);
        }

        if (mCircleLayout.getChildCount() < 12) {
            mAddNodeImgView.setVisibility(VISIBLE);
        }
    }

    /**
     * The center image stays in the field for reattachment, and the add button shows again.
     */
    public void removeAllLeafNodes() {
        mCircleLayout.removeAllViews();
        removeView(centerNodeImgView);
        mAddNodeImgView.setVisibility(VISIBLE);
    }

    public void setMyccRelationViewListener(MyccRelationViewListener listener) {
        mRelationViewListener = listener;
    }


    /**
     * Afterwards detail, edit, add and post-delete callbacks are dropped, though the delete
     * confirmation dialog still appears.
     */
    public void removeRelationViewListener() {
        mRelationViewListener = null;
    }

    public interface MyccRelationViewListener {
        void afterDelete(long tag);

        void onClickAdd();

        void onClickEdit(long tag);

        void onClickDetail(long tag);
    }
}
