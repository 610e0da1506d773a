package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the swipe-to-reveal ListView. A row whose root is a FrameLayout with its back part as
 * first child and its front part as last child opens on a left swipe (or openAnimate): the front
 * moves left by the list width less the right offset, showing the back. Taps on the front or on a
 * row go to onClickFrontView, taps on the back to onClickBackView. Other rows only take taps.
 */
public class SwipeListView extends ListView {

	private BaseSwipeListViewListener listener;
	private float offsetRight;
	private final Set<Integer> openPositions = new HashSet<Integer>();
	private final int touchSlop;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;

	private final OnClickListener partClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (listener == null || position == INVALID_POSITION) return;
			if (v == ((ViewGroup) v.getParent()).getChildAt(0)) {
				listener.onClickBackView(position);
			} else {
				listener.onClickFrontView(position);
			}
		}
	};

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
		updateRows();
	}

	public void setOffsetRight(float offsetRight) {
		this.offsetRight = offsetRight;
		updateRows();
	}

	public void openAnimate(int position) {
		if (listener != null) listener.onStartOpen(position, 0, false);
		openPositions.add(position);
		updateRows();
		if (listener != null) listener.onOpened(position, false);
	}

	public void closeOpenedItems() {
		openPositions.clear();
		updateRows();
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = super.performItemClick(view, position, id);
		if (listener == null) return handled;
		listener.onClickFrontView(position);
		return true;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		updateRows();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Rows scrolled in are not laid out through layoutChildren, but are drawn.
		updateRows();
		super.dispatchDraw(canvas);
	}

	/** Wires the parts of the rows on screen and moves each front to its row's open or closed place. */
	private void updateRows() {
		if (listener == null) return;
		float reveal = Math.max(0, getWidth() - offsetRight);
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			if (!(row instanceof FrameLayout) || ((FrameLayout) row).getChildCount() < 2) continue;
			FrameLayout parts = (FrameLayout) row;
			View front = parts.getChildAt(parts.getChildCount() - 1);
			parts.getChildAt(0).setOnClickListener(partClick);
			front.setOnClickListener(partClick);
			front.setTranslationX(openPositions.contains(first + i) ? -reveal : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onTouchEvent(ev);
	}

	/** True while a horizontal swipe on a row is under way; it opens the row when the finger lifts. */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = listener == null ? INVALID_POSITION : pointToPosition((int) downX, (int) downY);
			swiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!swiping && downPosition != INVALID_POSITION) {
				float dx = Math.abs(ev.getX() - downX);
				float dy = Math.abs(ev.getY() - downY);
				if (dx > touchSlop && dx > dy) {
					swiping = true;
					// The list and the pressed row give up the tap they were tracking.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				} else if (dy > touchSlop) {
					downPosition = INVALID_POSITION;
				}
			}
			return swiping;
		case MotionEvent.ACTION_UP:
			if (!swiping) return false;
			swiping = false;
			if (ev.getX() < downX) {
				openAnimate(downPosition);
			} else {
				closeOpenedItems();
			}
			return true;
		default:
			swiping = false;
			return false;
		}
	}
}
