/*
 * Builds one tag chip: a box with the tag text, plus a small delete icon in its top-left corner
 * that starts hidden. Each touch-down on the chip toggles the icon, and a click on the shown icon
 * reports the chip's tag text to the listener set with setTagDeleteClickListener. initTag must run
 * before changeShowModel, hideDeleteBtn or any touch, since it creates the icon they use.
 */
package com.telnonor.appBase.ui.wedget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnonor.mycc.R;

public class MyTagView extends RelativeLayout{
	
	private ImageView deleteImg = null;
	
	public MyTagView(Context context) {
		super(context);
	}

	public MyTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only VISIBLE and GONE are swapped; an icon set INVISIBLE elsewhere is left as it is.
	 */
	public void changeShowModel(){
		if(deleteImg.getVisibility()==VISIBLE){
			deleteImg.setVisibility(GONE);
		}else if(deleteImg.getVisibility()==GONE){
			deleteImg.setVisibility(VISIBLE);
		}
	}
	
	public void hideDeleteBtn(){
		deleteImg.setVisibility(GONE);
	}
	
	@SuppressWarnings("deprecation")
	public void initTag(final String tag) {
		LinearLayout topLayout = new LinearLayout(getContext());
		topLayout.setBackgroundResource(R.drawable.my_tag_background);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setGravity(Gravity.CENTER);
		TextView tagView = new TextView(getContext());
		tagView.setText(tag);
		tagView.setTextSize(14);
		tagView.setTextColor(getContext().getResources().getColor(R.color.my_tag_text));
		tagView.setSingleLine(true);
		tagView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams topParams = null;
		// Tags of up to three characters get a fixed width: 52 px plus the measured width of a
		// fixed three-character sample in this text's paint. Short tags therefore share one width,
		// and longer tags wrap their text.
		if(tag.length()<=3){
			int width = (int) (52+tagView.getPaint().measureText("中国人"));
			topParams = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		}else{
			topParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		// The 14 px margin leaves room at the corner for the 48 px delete icon. The icon is added
		// afterwards with no position rules, so it sits at the top-left and overlaps the box edge.
		topParams.setMargins(14, 14, 14, 14);
		addView(topLayout, topParams);
		LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tagParams.setMargins(10, 10, 10, 10);
		topLayout.addView(tagView, tagParams);
		deleteImg = new ImageView(getContext());
		deleteImg.setClickable(true);
		deleteImg.setImageResource(R.drawable.delete);
		deleteImg.setVisibility(GONE);
		deleteImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (deleteClickListener != null) {	
					// tag is the text captured in initTag, so the listener gets the same key the
					// group map uses.
					deleteClickListener.clickDeleteButton(tag);
				}
			}
		});
		RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(48, 48);
		addView(deleteImg, deleteParams);
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN toggles, so one tap flips it once. The screen hides every delete icon on
		// touch-down first, so the toggle shows the touched chip's icon before its children get the
		// event, and a tap on the shown icon reaches it.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			changeShowModel();
		}
		return super.dispatchTouchEvent(ev);
	}

	private MyTagViewListener deleteClickListener;
	public void setTagDeleteClickListener(MyTagViewListener tagViewListener) {
		this.deleteClickListener = tagViewListener;
	}
	
	public void removeTagDeleteClickListener(){
		deleteClickListener = null;
	}
	
	public interface MyTagViewListener{
		void clickDeleteButton(String tag);
	}
}
