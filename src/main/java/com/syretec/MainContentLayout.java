/*
 * Passes touches to the page, except while the linked DragLayout shows any of its menu. Then this
 * view intercepts every event so its children never see it, consumes the whole gesture, and closes
 * the menu on the finger's lift. It behaves as a plain LinearLayout until setDragLayout is called.
 */
package com.syretec;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 侧滑菜单前面的主界面：菜单打开时，点在主界面上只会关上菜单，不传给里面的页面。
 */
public class MainContentLayout extends LinearLayout {
	private DragLayout mDragLayout;

	public MainContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragLayout(DragLayout dragLayout) {
		mDragLayout = dragLayout;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDragLayout != null && mDragLayout.isOpen()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDragLayout != null && mDragLayout.isOpen()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mDragLayout.close();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
