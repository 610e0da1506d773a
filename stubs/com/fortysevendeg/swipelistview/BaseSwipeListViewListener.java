package com.fortysevendeg.swipelistview;

/** Stand-in for SwipeListView's listener base: every callback does nothing until overridden. */
public class BaseSwipeListViewListener {

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onOpened(int position, boolean toRight) {
	}
}
