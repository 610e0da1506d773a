/*
 * A leaf view for the relation circle that, when tapped, drops down a popup menu of three actions
 * (view, relation, delete). It reports the leaf's tag and the chosen action to an optional
 * listener. The popup is built once in the constructor and reused on each click, and every item
 * dismisses it before notifying.
 */
package com.telnonor.appBase.ui.wedget.relationview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnonor.appBase.ui.wedget.RoundImageView;
import com.telnonor.mycc.R;

public class MyccRelationLeafViewBak extends RoundImageView {
    private long mLeafTag;
    private String mText;
    /**
     * Built once in the constructor and shown below this view on each click.
     */
    private PopupWindow optDialog;
    private MyccRelationLeafViewListener mLeafViewListener;

    // 浮动框文本元素属性
    private float mMenuTextSize;
    private int mMenuTextColor;
    private int mMenuTextDeleteColor;

    /**
     * Octal literals equal to 1, 2 and 3; these are the optValue codes passed to onClickMenu.
     */
    public static final int optDetail = 01;
    public static final int optEdt = 02;
    public static final int optDelete = 03;

    public MyccRelationLeafViewBak(Context context, String text, long leafTag) {
        super(context);
        mLeafTag = leafTag;
        mText = text;

        // 浮动框文本元素属性
        mMenuTextSize = 12;
        mMenuTextColor = Color.parseColor("#888888");
        mMenuTextDeleteColor = Color.parseColor("#e26e6e");

        optDialog = getMenuView();

        this.setScaleType(ImageView.ScaleType.FIT_XY);
        this.setClickable(true);
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Aligns the popup to this view's left edge, 10 px below its bottom.
                optDialog.showAsDropDown(MyccRelationLeafViewBak.this, 0, 10);
            }

        });
    }

    private PopupWindow getMenuView() {
        LinearLayout menuLay = new LinearLayout(getContext());
        menuLay.setOrientation(LinearLayout.HORIZONTAL);
        // Padding is in raw pixels, not dp.
        menuLay.setPadding(0, 12, 0, 12);

        // 查看详情
        TextView detail = new TextView(getContext());
        // With one argument setTextSize takes sp, so the items use 12 sp.
        detail.setTextSize(mMenuTextSize);
        detail.setTextColor(mMenuTextColor);
        detail.setText("查看");
        detail.setGravity(Gravity.CENTER);
        detail.setClickable(true);
        detail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the menu closes even when no listener is set.
                optDialog.dismiss();
                if (mLeafViewListener != null) {
                    mLeafViewListener.onClickMenu(mLeafTag, optDetail);
                }
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every item has weight 1, so the three items split the row equally, apart from the two 2
        // px dividers.
        layoutParams.weight = 1;
        menuLay.addView(detail, layoutParams);
        menuLay.setGravity(Gravity.CENTER_VERTICAL);

        // 分隔符1
        Spinner s1 = new Spinner(getContext());
        s1.setBackgroundColor(Color.parseColor("#dcdcdc"));
        menuLay.addView(s1, new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));

        // 编辑
        TextView edt = new TextView(getContext());
        edt.setTextSize(mMenuTextSize);
        edt.setTextColor(mMenuTextColor);
        edt.setText("关系");
        edt.setGravity(Gravity.CENTER);
        edt.setClickable(true);
        edt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                optDialog.dismiss();
                if (mLeafViewListener != null) {
                    mLeafViewListener.onClickMenu(mLeafTag, optEdt);
                }
            }
        });

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        menuLay.addView(edt, layoutParams);

        // 分隔符2
        Spinner s2 = new Spinner(getContext());
        s2.setBackgroundColor(Color.parseColor("#dcdcdc"));
        menuLay.addView(s2, new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));

        // 删除
        TextView delete = new TextView(getContext());
        delete.setTextSize(mMenuTextSize);
        delete.setTextColor(mMenuTextDeleteColor);
        delete.setText("删除");
        delete.setGravity(Gravity.CENTER);
        delete.setClickable(true);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                optDialog.dismiss();
                if (mLeafViewListener != null) {
                    mLeafViewListener.onClickMenu(mLeafTag, optDelete);
                }
            }
        });

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        menuLay.addView(delete, layoutParams);

        // A fixed 420x80 px popup; the final true makes it focusable.
        PopupWindow popupWindow = new PopupWindow(menuLay, 420, 80, true);
        popupWindow.setTouchable(true);
        // Together with the background drawable set below, this lets a tap outside the popup
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getContext().getResources().getDrawable(
                R.drawable.my_relation_menu_background));

        return popupWindow;
    }

    public void setMyccRelationLeafViewListener(MyccRelationLeafViewListener listener) {
        mLeafViewListener = listener;
    }

    /**
     * After this, menu taps still dismiss the popup but report nothing.
     */
    public void removeMyccRelationLeafViewListener() {
        mLeafViewListener = null;
    }

    /**
     * Receives the leaf tag and one of optDetail, optEdt or optDelete.
     */
    public interface MyccRelationLeafViewListener {
        /**
         * 在点击菜单项时触发
         *
         * @param leafTag
         *            元素tag
         * @param optValue
         *            操作值 <li>{@link MyccRelationLeafViewBak#optDetail} <li>{@link
         *            MyccRelationLeafViewBak#optEdt} <li>{@link MyccRelationLeafViewBak#optDelete}
         */
        void onClickMenu(long leafTag, int optValue);
    }

    public long getLeafTag() {
        return mLeafTag;
    }

    public String getText() {
        return mText;
    }

}
