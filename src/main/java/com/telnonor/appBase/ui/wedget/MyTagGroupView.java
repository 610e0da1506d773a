/*
 * Shows a set of unique text tags in a flow layout, followed by an add button that disappears once
 * the tag count reaches a limit. addTag and removTag keep one MyTagView per tag text in
 * tagViewMap. Each of them takes the add button out and puts it back as the last child only while
 * the count is below tagMaxSize. A tap on a chip's delete icon comes back through remove, which
 * reports it to the listener, and a tap on the add button is passed on as clickAddTag.
 */
package com.telnonor.appBase.ui.wedget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class MyTagGroupView extends FlowLayout {	
	
	/**
	 * Keyed by tag text, so a second addTag with the same text does nothing.
	 */
	private final HashMap<String,MyTagView> tagViewMap = new HashMap<String,MyTagView>();
	private final MyTagAddButton tagAddBtn;
	/**
	 * Read only in addTag and removTag, so a new limit takes effect at the next add or remove;
	 * changing it does not show or hide the button by itself.
	 */
	private int tagMaxSize = 8 ;
	
	public void setTagMaxSize(int tagMaxSize) {
		this.tagMaxSize = tagMaxSize;
	}

	public void setTagList(ArrayList<String> tagList){
		if(tagList!=null&&tagList.size()!=0){
			for (String tag : tagList) {
				addTag(tag);
			}
		}
	}
	
	private MyTagGroupViewListener myTagGroupViewListener;

	public MyTagGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tagAddBtn = new MyTagAddButton(context);
		tagAddBtn.setAddClickListener(new MyTagAddButton.MyTagAddClickListener() {
			@Override
			public void onClick() {
				if(myTagGroupViewListener!=null){
					myTagGroupViewListener.clickAddTag();
				}
			}
		});
		LayoutParams addParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		addView(tagAddBtn, addParams);
	}
	
	public void setMyTagGroupViewListener(MyTagGroupViewListener myTagGroupViewListener) {
		this.myTagGroupViewListener = myTagGroupViewListener;
	}

	private void remove(String tag){
		removTag(tag, true);
	}
	
	/**
	 * Even when the tag is not present, the button is re-placed and the listener is still called.
	 * Example: with a limit of 8 and 8 tags the button is absent; removing one leaves 7 < 8, so
	 * the button returns at the end.
	 */
	public void removTag(String tag,boolean isNeedListener){
		MyTagView tagView = tagViewMap.get(tag);
		removeView(tagAddBtn);
		if(tagView!=null){
			removeView(tagView);
			tagViewMap.remove(tag);
			removeView(tagView);
		}
		if(tagViewMap.size()<tagMaxSize){
			LayoutParams addParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			addView(tagAddBtn, addParams);
		}
		if(isNeedListener&&myTagGroupViewListener!=null){
			myTagGroupViewListener.afterRemoveTag(tag);
		}
	}
	
	
	public void addTag(String tag) {
		MyTagView tagView = tagViewMap.get(tag);
		if(tagView==null){
			// Taking the button out first and re-adding it after the new chip keeps it last. With
			// a limit of 8, the eighth tag brings the size to 8, so the button stays out.
			removeView(tagAddBtn);
			tagView = new MyTagView(getContext());
			tagView.initTag(tag);
			tagView.setTagDeleteClickListener(new MyTagView.MyTagViewListener() {
				
				@Override
				public void clickDeleteButton(String tag) {	
					remove(tag);
				}
			});
			LayoutParams tagParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			addView(tagView, tagParams);
			tagViewMap.put(tag, tagView);
			if(tagViewMap.size()<tagMaxSize){
				LayoutParams addParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				addView(tagAddBtn, addParams);
			}
		}
	}
	

	public void hideAllDeleteBtn(){
		int count = getChildCount();
		for(int i=0;i<count;i++){
			View childView = getChildAt(i);
			if(childView instanceof MyTagView){
				((MyTagView) childView).hideDeleteBtn();
			}
		}
	}
	
	public interface MyTagGroupViewListener{
		void clickAddTag();
		void afterRemoveTag(String tag);
	}
}
