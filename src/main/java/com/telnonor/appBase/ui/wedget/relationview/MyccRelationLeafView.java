/*
 * Image node for the relation circle: it stretches its image to its bounds, is clickable, and
 * carries a caption and a numeric tag. MyccRelationCircleLayout draws the caption next to the node
 * and uses the tag to find the node's label view.
 */
package com.telnonor.appBase.ui.wedget.relationview;

import android.content.Context;
import android.widget.ImageView;

import com.telnonor.appBase.ui.wedget.RoundImageView;

public class MyccRelationLeafView extends RoundImageView {
	private String mText;
	private long mLeafTag;
	
	public static final int optDetail = 01;
	public static final int optEdt = 02;
	public static final int optDelete = 03;
			
	public MyccRelationLeafView(Context context, String text, long leafTag) {
		super(context);
		mLeafTag = leafTag;
		mText = text;
		this.setScaleType(ImageView.ScaleType.FIT_XY);
		this.setClickable(true);
	}
	
	public long getLeafTag() {
		return mLeafTag;
	}
	
	public String getText() {
		return mText;
	}

}
