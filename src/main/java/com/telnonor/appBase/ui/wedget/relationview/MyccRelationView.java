/*
 * Shows a relation graph: leaf avatars, each with a tappable slanted label, are laid out by a
 * MyccRelationCircleLayout that fills this RelativeLayout, with an optional center avatar centered
 * over it and an add button pinned top-right. Callers set the center image and add or remove
 * leaves by a long tag. User taps and confirmed deletions are reported through
 * MyccRelationViewListener, whose field is null-checked before every call. The center avatar is
 * attached only while at least one leaf exists, and the add button is hidden once 12 leaves are
 * present, so each method that changes the leaf count also rechecks those two states.
 */
package com.telnonor.appBase.ui.wedget.relationview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telnonor.appBase.ui.wedget.RoundImageView;
import com.telnonor.appBase.ui.wedget.SlantTextView;
import com.telnonor.appBase.utils.AndroidUtils;
import com.telnonor.appBase.utils.StringUtils;
import com.telnonor.mycc.R;

public class MyccRelationView extends RelativeLayout {
    /**
     * Holds both the leaves and their labels, so every leaf-count check here goes through
     * getLeafChildCount rather than the plain child count.
     */
    private MyccRelationCircleLayout mCircleLayout;
    private int mLeafNodeSize;
    private int mCenterNodeSize;
    /**
     * Null until a center image is set; it is replaced on each set and kept in the field after
     * being detached, so it can be attached again when a leaf appears.
     */
    private RoundImageView mCenterNodeImgView;
    private ImageView mAddNodeImgView;
    private MyccRelationViewListener mRelationViewListener;

    public MyccRelationView(Context context) {
        this(context, null);
    }

    public MyccRelationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by index and fall back to dp defaults converted to pixels when
        // absent; the finally block recycles the array even if a read or a view setup step throws.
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
            // The label text size is fixed at 12sp in pixels and is not taken from the attributes.
            tagTextSize = AndroidUtils.sp2px(12.0f);


            // The circle layout is added first, so the add button and any later center image are
            // drawn above it.
            mCircleLayout = new MyccRelationCircleLayout(getContext(), linkWidth, linkColor, dotRadius, dotColor, radiusPadding, tagTextSize, tagTextColor);
            LayoutParams circleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mCircleLayout, circleParams);

            // 初始化关系视图添加按钮
            mAddNodeImgView = new ImageView(getContext());
            mAddNodeImgView.setImageResource(R.drawable.relation_add);
            mAddNodeImgView.setClickable(true);
            mAddNodeImgView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRelationViewListener != null) mRelationViewListener.clickAddView();
                }
            });
            int addNodeSize = (int) AndroidUtils.dip2px(55.0f);
            LayoutParams params2 = new LayoutParams(addNodeSize, addNodeSize);
            params2.addRule(ALIGN_PARENT_TOP);
            params2.addRule(ALIGN_PARENT_RIGHT);
            // These margins are raw pixels, not dp, so the gap from the top and right edges
            // changes apparent size with screen density.
            params2.setMargins(0, 32, 32, 0);
            addView(mAddNodeImgView, params2);
        } finally {
            ta.recycle();
        }

    }

    public void setCenterNodeImageResource(int resId) {
        setCenterNodeImageResource(resId, false);
    }

    /**
     * Removes any previous center view before building a new one. The corner radius is half the
     * node size (the 72dp default gives 36dp), and the border is set only when onlyMastHasBorder
     * is true.
     */
    public void setCenterNodeImageResource(int mastContact, boolean onlyMastHasBorder) {
        if (mCenterNodeImgView != null) {
            removeView(mCenterNodeImgView);
            mCenterNodeImgView = null;
        }
        mCenterNodeImgView = new RoundImageView(getContext());
        mCenterNodeImgView.setImageResource(mastContact);
        mCenterNodeImgView.setScaleType(ImageView.ScaleType.FIT_XY);
        mCenterNodeImgView.setRectRadius(mCenterNodeSize / 2.0f);
        if (onlyMastHasBorder) {
            mCenterNodeImgView.setBoderWidth(2.0f);
            mCenterNodeImgView.setBorderColor(getResources().getColor(R.color.head_icon_border));
        }

        // With no leaves yet, the new view is only stored, and addLeafNode attaches it when the
        // first leaf arrives.
        if (mCircleLayout.getLeafChildCount() > 0) {
            LayoutParams params = new LayoutParams(mCenterNodeSize, mCenterNodeSize);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mCenterNodeImgView, params);
        }
    }
    
    /**
     * Scans every child of the circle layout and retitles each SlantTextView whose label tag
     * equals the given one, so duplicate tags all change and an unknown tag changes nothing. A
     * relation that StringUtils.isNotBlank rejects shows the fixed placeholder text instead.
     */
    public void setRelationLabel(String relation, long tag) {
        int childCount = mCircleLayout.getChildCount();
        for (int i = 0; i < childCount; i++){
            View child = mCircleLayout.getChildAt(i);
            if (child instanceof SlantTextView){
                SlantTextView view = (SlantTextView)child;
                if (view.getLabelTag() == tag){
                    if (StringUtils.isNotBlank(relation)){
                        view.setText(relation);
                    }else{
                        view.setText("【No Relation】?");
                    }
                }
            }
        }
    }

    /**
     * Adds the leaf avatar and then its label to the circle layout, wiring the same tag into every
     * callback so the listener can tell nodes apart. Tapping the avatar or the label reports the
     * tag; a long press on the label asks for confirmation before deleting.
     */
    public void addLeafNode(String title, String relation, final long tag, int resId) {
        final MyccRelationLeafView leafNodeView = new MyccRelationLeafView(getContext(), title, tag);
        leafNodeView.setImageResource(resId);
        leafNodeView.setRectRadius(mLeafNodeSize / 2.0f);
        leafNodeView.setBorderColor(getResources().getColor(R.color.head_icon_border));
        leafNodeView.setBoderWidth(2.0f);
        leafNodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRelationViewListener != null) mRelationViewListener.clickLogoView(tag);
            }
        });

        MyccRelationCircleLayout.LayoutParams circleLayoutParams = new MyccRelationCircleLayout.LayoutParams(mLeafNodeSize, mLeafNodeSize);
        mCircleLayout.addView(leafNodeView, circleLayoutParams);
        // 增加关系信息显示
        SlantTextView slantTextView = new SlantTextView(getContext());
        slantTextView.simpleInitForMycc(tag, relation);
        slantTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRelationViewListener !=null){
                    mRelationViewListener.clickRelationLabelView(tag);
                }
            }
        });
        slantTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // With setCancelable(false) the back key cannot dismiss the dialog, so only its
                // two buttons close it.
                builder.setMessage(getResources().getString(R.string.relation_delete_warn))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The views are updated first, so when the listener hears
                                        // of the deletion the leaf, its label, the center image
                                        // and the add button already reflect the new count.
                                        removeLeafNode(leafNodeView);
                                        if(mRelationViewListener !=null){
                                            mRelationViewListener.afterDeleteRelationView(tag);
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
                // Consumed, so the regular click listener does not also fire when the finger lifts.
                return true;
            }
        });
        MyccRelationCircleLayout.LayoutParams slantTextViewParams = new MyccRelationCircleLayout.LayoutParams((int) AndroidUtils.dip2px(48.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
        mCircleLayout.addView(slantTextView, slantTextViewParams);

        // A count of exactly one means the graph was empty until now, so a stored center image is
        // attached here; later leaves skip this step.
        if (mCircleLayout.getLeafChildCount() == 1 && mCenterNodeImgView != null) {
            LayoutParams params = new LayoutParams(mCenterNodeSize, mCenterNodeSize);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mCenterNodeImgView, params);
        }

        // Example: adding the twelfth leaf makes the count 12 and hides the add button;
        // removeLeafNode shows it again once the count drops to 11.
        if (mCircleLayout.getLeafChildCount() >= 12) {
            mAddNodeImgView.setVisibility(GONE);
        }
    }

    public void removeLeafNode(MyccRelationLeafView leafNode) {
        mCircleLayout.removeView(leafNode);
        // The matching label is removed as well, so a deleted leaf leaves no stray text in the
        // circle.
        mCircleLayout.removeView(mCircleLayout.getRelationLabelView(leafNode));
        
        // Only detaches the view; the field keeps it, so it returns when a leaf is added again.
        if (mCircleLayout.getLeafChildCount() == 0 && mCenterNodeImgView != null) {
            removeView(mCenterNodeImgView);
        }

        if (mCircleLayout.getLeafChildCount() < 12) {
            mAddNodeImgView.setVisibility(VISIBLE);
        }
    }

    /**
     * Clears all leaves and labels and detaches the center image. The field still holds that
     * image, and the add button shows again.
     */
    public void removeAllLeafNodes() {
        mCircleLayout.removeAllViews();
        removeView(mCenterNodeImgView);
        mAddNodeImgView.setVisibility(VISIBLE);
    }

    public void setMyccRelationViewListener(MyccRelationViewListener listener) {
        mRelationViewListener = listener;
    }


    /**
     * Later taps and deletions are then dropped silently, since each listener call is
     * null-checked.
     */
    public void removeRelationViewListener() {
        mRelationViewListener = null;
    }

    public interface MyccRelationViewListener {
        void afterDeleteRelationView(long tag);

        void clickAddView();
        
        void clickLogoView(long tag);
        
        void clickRelationLabelView(long tag);
    }
}
