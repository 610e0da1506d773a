/*
 * Builds an "add tag" chip in code: a clickable horizontal row with a plus icon followed by a
 * label, inside a RelativeLayout. A tap on the row calls the listener's onClick, and does nothing
 * when no listener is set or after removeAddClickListener.
 */
package com.telnonor.appBase.ui.wedget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnonor.mycc.R;

public class MyTagAddButton extends RelativeLayout {

    private MyTagAddClickListener addListener;

    public void setAddClickListener(MyTagAddClickListener addClickListener) {
        this.addListener = addClickListener;
    }

    public void removeAddClickListener() {
        this.addListener = null;
    }

    public MyTagAddButton(Context context) {
        super(context);
        initViews();
    }


    private void initViews() {
        LinearLayout topLayout = new LinearLayout(getContext());
        topLayout.setBackgroundResource(R.drawable.my_tag_background);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setGravity(Gravity.CENTER);
        topLayout.setClickable(true);
        // The click listener sits on the inner row, not on this view, so taps in the 14 px outer
        // margin do nothing.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addListener != null) {
                    addListener.onClick();
                }
            }
        });

        String label = getResources().getString(R.string.my_tag);
        final TextView tagView = new TextView(getContext());
        tagView.setText(label);
        tagView.setTextSize(14);
        tagView.setTextColor(getContext().getResources().getColor(
                R.color.my_tag_text));
        tagView.setSingleLine(true);
        tagView.setGravity(Gravity.CENTER);

        // The row is as wide as a three-character sample string measured at the label's size, plus
        // 52 px for the 32 px icon, its 6 px left margin and the label's 4 px left and 10 px right
        // margins (32 + 6 + 4 + 10 = 52).
        float len = tagView.getPaint().measureText("中国人") + 52;
        LayoutParams topParams = new LayoutParams((int) len,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        topParams.setMargins(14, 14, 14, 14);
        addView(topLayout, topParams);

        ImageView logoImg = new ImageView(getContext());
        logoImg.setImageResource(R.drawable.add_white);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                32, 32);
        logoParams.setMargins(6, 0, 0, 0);
        topLayout.addView(logoImg, logoParams);

        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tagParams.setMargins(4, 10, 10, 10);
        topLayout.addView(tagView, tagParams);
    }

    public interface MyTagAddClickListener {
        void onClick();
    }
}
