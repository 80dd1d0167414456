/*
 * Stand-in for SwipeListView (the library is not served): a plain ListView that does not swipe,
 * so the rows show their back buttons. A tap on a row calls the listener's onClickFrontView, also
 * when the row takes clicks itself; a tap on a clickable view inside the row stays that view's.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class SwipeListView extends ListView {

	private BaseSwipeListViewListener swipeListViewListener;

	private final GestureDetector tapDetector;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int position = pointToPosition((int) e.getX(), (int) e.getY());
				if (position == INVALID_POSITION) {
					return false;
				}
				View row = getChildAt(position - getFirstVisiblePosition());
				// A row that does not take clicks itself reaches performItemClick through ListView.
				if (row.isClickable() && !onClickableChild(row, (int) e.getX() - row.getLeft(),
						(int) e.getY() - row.getTop())) {
					performItemClick(row, position, getItemIdAtPosition(position));
				}
				return false;
			}
		});
	}

	private static boolean onClickableChild(View view, int x, int y) {
		if (!(view instanceof ViewGroup)) {
			return false;
		}
		ViewGroup group = (ViewGroup) view;
		Rect bounds = new Rect();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.getHitRect(bounds);
			if (child.getVisibility() == VISIBLE && bounds.contains(x, y)
					&& (child.isClickable() || onClickableChild(child, x - child.getLeft(), y - child.getTop()))) {
				return true;
			}
		}
		return false;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	/** Nothing is ever swiped open. */
	public void closeOpenedItems() {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		tapDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = super.performItemClick(view, position, id);
		if (swipeListViewListener != null) {
			swipeListViewListener.onClickFrontView(view, position);
			handled = true;
		}
		return handled;
	}
}
