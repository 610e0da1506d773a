/*
 * Draws a vertical strip of the letters A to Z plus #, one letter per equal slice of the view's
 * height, and turns touches into letter selections. dispatchTouchEvent maps the touch's y to a
 * slot and tells the listener when the letter changes. On release or cancel it also tells the
 * listener the scroll has ended. It then stores the letter through notifyIndexNeedChange, and
 * onDraw reads that letter to colour it as selected. The host can also call notifyIndexNeedChange
 * itself to highlight a letter without firing the listener.
 */
package com.telnonor.appBase.ui.wedget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telnonor.mycc.R;

/**
 * 字母索引View控件
 */
public class MyListIndexView extends View {
    private MyListIndexViewListener mIndexListener;
    /**
     * The letter drawn in the selected colour; null means no letter is highlighted.
     */
    private String mCurrentIndex;
    private int mNormalColor;
    private int mSelectedColor;
    private int mNormalBackground;
    private int mSelectedBackground;
    private Paint mPaint;
    private final static String[] indexs = new String[]{
            "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z", "#"
    };
    public MyListIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentIndex = null;
        // Styled attributes override the resource defaults for each colour and for the text size.
        // The TypedArray is recycled in finally even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MyListIndexView, 0, 0);
        float fontSize;
        try {
            mNormalColor = a.getColor(R.styleable.MyListIndexView_indexNormalColor,
                    getResources().getColor(R.color.list_index_text_normal_color));
            mSelectedColor = a.getColor(R.styleable.MyListIndexView_indexSelectedColor,
                    getResources().getColor(R.color.list_index_text_selected_color));
            mNormalBackground = a.getColor(R.styleable.MyListIndexView_indexNormalBackground,
                    getResources().getColor(R.color.list_index_normal_background));
            mSelectedBackground = a.getColor(R.styleable.MyListIndexView_indexSelectedBackground,
                    getResources().getColor(R.color.list_index_selected_background));
            fontSize = a.getDimensionPixelSize(R.styleable.MyListIndexView_indexTextSize,
                    getResources().getDimensionPixelSize(R.dimen.list_index_text_size));
        } finally {
            a.recycle();
        }

        mPaint = new Paint();
        mPaint.setTextSize(fontSize);
        mPaint.setColor(mNormalColor);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: a 550 px view with 27 letters gets 20 px slots, and the 10 px left
        // over stays blank at the bottom.
        int singleHeight = height / indexs.length;

        for(int i = 0; i < indexs.length; i++){
            String letter = indexs[i];
            if (letter.equals(mCurrentIndex))
                mPaint.setColor(mSelectedColor);
            else
                mPaint.setColor(mNormalColor);
            //单个字母横坐标
            float xPos = width / 2 - mPaint.measureText(letter) / 2;
            //单个字母纵坐标
            float yPos = singleHeight * (i + 1) - singleHeight / 6;
            // x centres the letter's measured width. y puts the baseline a sixth of a slot above
            // the slot's bottom, e.g. a 20 px slot gives 20*(i+1) - 3, so A sits at 17 and B at
            // 37.
            canvas.drawText(letter, xPos, yPos, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        // Proportional mapping: on a 540 px view, y = 100 gives 100/540*27 = 5.0, which is index
        // 5, letter F. A y outside the view is clamped to A or #.
        int index = (int) (y / getHeight() * indexs.length);
        if (index < 0) index = 0;
        else if (index >= indexs.length) index = indexs.length - 1;
        final String newIndex = indexs[index];
        // Every event, including moves, shows the selected background. Only ACTION_UP or
        // ACTION_CANCEL restores the normal one.
        setBackgroundColor(mSelectedBackground);

        switch (action){
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(mNormalBackground);
                if(mIndexListener != null)
                    mIndexListener.indexScrollEnd();
                break;
        }

        // indexChange fires only when the letter differs from the stored one; on release it comes
        // after indexScrollEnd.
        if(!newIndex.equals(mCurrentIndex)) {
            if(mIndexListener != null)
                mIndexListener.indexChange(newIndex);
        }
        notifyIndexNeedChange(newIndex);
        // Returning true consumes every event, so the view keeps receiving the move and up events
        // of the gesture.
        return true;
    }

    public void setIndexListener(MyListIndexViewListener indexListener) {
        this.mIndexListener = indexListener;
    }

    /**
     * Stores the letter and redraws; no listener is called from here.
     */
    public void notifyIndexNeedChange(String index){
        this.mCurrentIndex = index;
        invalidate();
    }

    public interface MyListIndexViewListener {
        void indexChange(String newIndex);
        void indexScrollEnd();
    }
}
