/*
 * Base activity that wraps every content layout in a white FrameLayout with a shared title bar
 * drawn on top, and gives subclasses setters for the title's background, text and icons.
 * setContentView builds the frame and resets the title state. The other setters look views up by
 * id or use headView and bodyView, so they need setContentView to have run first. Each background
 * setter records which mode it applied in titleBackgroundType, along with the visibility flag and
 * the colour or resource. onResume replays that mode so the title looks the same when the activity
 * returns. Push statistics are reported on every onCreate.
 */
package com.telnonor.appBase.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnonor.appBase.utils.AndroidUtils;
import com.telnonor.mycc.R;
import com.umeng.message.PushAgent;

/**
 * Activity基类
 */
public abstract class MyccBaseActivity extends Activity {

    /**
     * True when the body is padded below the title, and false when the body runs up under the
     * title; onResume replays it.
     */
    protected boolean titleBackgroudVisible;
    protected View headView;
    protected View bodyView;
    /**
     * Colour used by the modes set by setTitleBackground and setTitleBackgroundByColor;
     * setContentView resets it to R.color.title_background.
     */
    private int titleBackgroundColor;
    /**
     * Which background setter ran last: 1 is setTitleBackground, 2 is setTitleBackgroundByColor, 3
     * is setTitleBackgroundByResource. At its initial 0, before setContentView, onResume applies
     * nothing.
     */
    private int titleBackgroundType;
    /**
     * Drawable resource used by mode 3.
     */
    private int titleResId;
    
    public final int headViewId = 1;

    /**
     * Calls PushAgent's onAppStart on each creation so Umeng push statistics count this start;
     * subclasses that override onCreate must call super to keep it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 推送统计
        PushAgent.getInstance(this).onAppStart();
    }
    
    
    @Override
    public void setContentView(int layoutResID) {
        // Every call resets the title to mode 1, visible, with the default colour, so each new
        // content view starts from the default title look.
        this.titleBackgroudVisible = true;
        titleBackgroundColor = getResources().getColor(R.color.title_background);
        titleResId = R.color.title_background;
        titleBackgroundType = 1;
        FrameLayout parentLayout = new FrameLayout(this);
        parentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        parentLayout.setBackgroundColor(Color.WHITE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout.LayoutParams bodyParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Inflated without a parent, so its layout params are set by hand on the next line.
        bodyView = inflater.inflate(layoutResID, null);
        bodyView.setLayoutParams(bodyParams);
        FrameLayout.LayoutParams headParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.title_height));
        headView = inflater.inflate(R.layout.base_common_title, null);
        headView.setBackgroundColor(titleBackgroundColor);
        headView.setLayoutParams(headParams);
        // The body is added before the head, so where they overlap the head is drawn on top of the
        // body.
        parentLayout.addView(bodyView);
        parentLayout.addView(headView);
        // A top padding equal to the title height starts the body content below the title bar; the
        // overlay variants set this padding back to 0.
        bodyView.setPadding(0, (int) getResources().getDimension(R.dimen.title_height), 0, 0);
        // Only the wrapper frame goes to the platform, and both the title's and the body's views
        // sit inside it, so findViewById reaches either.
        super.setContentView(parentLayout);
    }

    /**
     * 设置标题背景是否显示,默认是显示的
     *
     * @param isOverBody 是否与原来的主页面重合
     */
    public void setTitleBackground(boolean isOverBody) {
        // When true, the title is opaque and the body is padded. When false, the title background
        // is fully transparent and the body starts at the top, running under the title. The stored
        // colour is re-read, so a colour set by an earlier setTitleBackgroundByColor carries over.
        this.titleBackgroudVisible = isOverBody;
        if (isOverBody) // 如果覆盖主页面,添加标题的间隔
        {
            headView.setBackgroundColor(titleBackgroundColor);
            // Restores full opacity, which an earlier call with false set to 0.
            headView.getBackground().setAlpha(255);
            bodyView.setPadding(0, (int) getResources().getDimension(R.dimen.title_height), 0, 0);
        } else // 如果不覆盖主页面不添加标题的间隔
        {
            headView.getBackground().setAlpha(0);
            bodyView.setPadding(0, 0, 0, 0);
        }
        // requestLayout picks up the padding change, and invalidate repaints the new colour or
        // alpha.
        headView.requestLayout();
        headView.invalidate();
        titleBackgroundType = 1;
    }

    public void setTitleBackground(boolean isOverBody, int backgroundColor) {
        this.titleBackgroudVisible = isOverBody;
        // A colour of 0 keeps the stored colour, so 0 itself cannot be chosen here. Any other
        // value also becomes the colour that onResume later replays.
        if (backgroundColor != 0) {
            titleBackgroundColor = backgroundColor;
        }
        if (isOverBody) // 如果覆盖主页面,添加标题的间隔
        {
            headView.setBackgroundColor(titleBackgroundColor);
            headView.getBackground().setAlpha(255);
            bodyView.setPadding(0, (int) getResources().getDimension(R.dimen.title_height), 0, 0);
        } else // 如果不覆盖主页面不添加标题的间隔
        {
            headView.getBackground().setAlpha(0);
            bodyView.setPadding(0, 0, 0, 0);
        }
        headView.requestLayout();
        headView.invalidate();
        titleBackgroundType = 1;
    }

    /**
     * 设置标题颜色
     *
     * @param visible 是否有间隔
     * @param color   标题颜色
     */
    public void setTitleBackgroundByColor(boolean visible, int color) {
        // Unlike setTitleBackground, the title stays opaque whatever visible is; visible only
        // decides whether the body is padded below it.
        this.titleBackgroudVisible = visible;
        this.titleBackgroundColor = color;
        if (visible) // 如果覆盖主页面,添加标题的间隔
        {
            bodyView.setPadding(0, (int) getResources().getDimension(R.dimen.title_height), 0, 0);
        } else // 如果不覆盖主页面不添加标题的间隔
        {
            bodyView.setPadding(0, 0, 0, 0);
        }
        headView.setBackgroundColor(this.titleBackgroundColor);
        headView.getBackground().setAlpha(255);
        headView.requestLayout();
        headView.invalidate();
        titleBackgroundType = 2;
    }

    /**
     * 设置标题背景颜色
     *
     * @param visible    是否显示
     * @param resourceId 背景资源ID
     */
    public void setTitleBackgroundByResource(boolean visible, int resourceId) {
        // Same padding rule as setTitleBackgroundByColor, but the title is painted from a drawable
        // resource and the mode is recorded as 3.
        this.titleBackgroudVisible = visible;
        this.titleResId = resourceId;
        if (visible) // 如果覆盖主页面,添加标题的间隔
        {
            bodyView.setPadding(0, (int) getResources().getDimension(R.dimen.title_height), 0, 0);
        } else // 如果不覆盖主页面不添加标题的间隔
        {
            bodyView.setPadding(0, 0, 0, 0);
        }

        // The resource replaces the colour background; the stored colour is kept for a later call
        // in mode 1 or 2.
        headView.setBackgroundResource(titleResId);
        headView.getBackground().setAlpha(255);
        headView.requestLayout();
        headView.invalidate();
        titleBackgroundType = 3;
    }

    /**
     * 设置标题栏的左Logo
     */
    public void setTitleLeftAction(int resId, android.view.View.OnClickListener listener) {
        // A resId of -1 keeps the current image, and a null listener turns clicks off.
        ImageView imageView = findViewById(R.id.title_logo);
        if (resId != -1) {
            imageView.setImageResource(resId);
        }
        if (listener != null)// 如果点击事件不为空
        {
            imageView.setClickable(true);
            imageView.setOnClickListener(listener);
        } else {
            imageView.setClickable(false);
        }
    }

    /**
     * Shows the third right-hand icon with the given image and listener; it stays visible until
     * setTitleRight3ActionHide sets it GONE.
     */
    public void setTitleRight3Action(int resId, android.view.View.OnClickListener listener) {
        ImageView imageView = findViewById(R.id.title_action_right_3);
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(listener);
    }

    public void setTitleRight3ActionHide() {
        ImageView imageView = findViewById(R.id.title_action_right_3);
        imageView.setVisibility(View.GONE);
    }

    public void setTitleRight2Action(int resId, android.view.View.OnClickListener listener) {
        ImageView imageView = findViewById(R.id.title_action_right_2);
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(listener);
    }

    public void setTitleRight2ActionHide() {
        ImageView imageView = findViewById(R.id.title_action_right_2);
        imageView.setVisibility(View.GONE);
    }

    /**
     * 设置右边ACTION
     */
    public void setTitleRightAction(int resId, android.view.View.OnClickListener listener) {
        // Shows and binds the first right-hand icon; the 2 and 3 variants do the same for the
        // other two slots.
        ImageView imageView = findViewById(R.id.title_action_right);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(resId);
        imageView.setOnClickListener(listener);
    }

    public void setTitleRightActionHide() {
        ImageView imageView = findViewById(R.id.title_action_right);
        imageView.setVisibility(View.GONE);
    }

    public void setTitleNameHide() {
        findViewById(R.id.title_name).setVisibility(View.GONE);
    }

    /**
     * 设置标题的名称
     */
    public void setTitleName(String name) {
        // Defaults to vertical centring, so horizontal placement follows the view's layout.
        setTitleName(name, Gravity.CENTER_VERTICAL);
    }

    public void setTitleName(String name, int gravity) {
        TextView titleName = findViewById(R.id.title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(name);
        titleName.setGravity(gravity);
        // 处理字体左右间距
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleName.getLayoutParams();
        // The cast above needs the title's parent to be a RelativeLayout. The 16 is a left margin
        // in raw pixels, not passed through dip2px like the padding in the three-argument
        // overload.
        layoutParams.setMargins(16,0,0,0);
    }

    /**
     * Leaves gravity unchanged. Instead it pads the text by 43 on the left and by right on the
     * right, each passed through AndroidUtils.dip2px.
     */
    public void setTitleName(String name, int gravity, int right) {
        TextView titleName = findViewById(R.id.title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(name);
        titleName.setPadding((int)AndroidUtils.dip2px(43), 0, (int)AndroidUtils.dip2px(right), 0);
        // 处理字体左右间距
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleName.getLayoutParams();
        layoutParams.setMargins(16,0,0,0);
    }

    /**
     * Works like the one-argument setTitleName but also draws a shadow in shadowColor, with radius
     * and x and y offsets each dip2px(1).
     */
    public void setTitleNameWithShadow(String name, int shadowColor) {
        TextView titleName = findViewById(R.id.title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText(name);
        titleName.setGravity(Gravity.CENTER_VERTICAL);
        titleName.setShadowLayer(AndroidUtils.dip2px(1),AndroidUtils.dip2px(1),AndroidUtils.dip2px(1),shadowColor);
        // 处理字体左右间距
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleName.getLayoutParams();
        layoutParams.setMargins(16,0,0,0);
    }



    @Override
    protected void onResume() {
        // Replays the last background mode with the stored state before super.onResume, so a title
        // look set earlier comes back.
        if(this.titleBackgroundType == 1)
        {
            setTitleBackground(titleBackgroudVisible);
        }
        else if(this.titleBackgroundType == 2)
        {
            setTitleBackgroundByColor(titleBackgroudVisible, titleBackgroundColor);
        }
        else if(this.titleBackgroundType == 3)
        {
            setTitleBackgroundByResource(titleBackgroudVisible, titleResId);
        }
        super.onResume();
    }
}
