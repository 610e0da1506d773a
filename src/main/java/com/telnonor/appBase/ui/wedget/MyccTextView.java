/*
 * Keeps its own copy of the last value passed to setMaxLines, so callers can read it through
 * getMaxLinesForOldVersion16; other ways of limiting lines are not recorded.
 */
package com.telnonor.appBase.ui.wedget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyccTextView extends TextView {
	
	private int mLineNum;
	
	public MyccTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getMaxLinesForOldVersion16(){
		return mLineNum;
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		this.mLineNum = maxlines;
	}
}
