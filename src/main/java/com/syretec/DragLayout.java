/*
 * Drives a slide-out menu with ViewDragHelper. The second child is dragged horizontally between 0
 * and range, which is 60% of the width, while the first child stays behind it. Drag callbacks
 * store mainLeft and report progress and open or close transitions to the listener. A release
 * settles the view to one end, and computeScroll keeps that animation stepping frame by frame.
 * mainView comes from onFinishInflate, so the layout needs at least two children before any layout
 * or slide.
 */
package com.syretec;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：第一个子View是菜单（在后面），第二个是主界面（在前面）。
 * open() 把主界面滑到右边露出菜单；只有 setDrag(true) 时才能用手势拖开或拖回。
 */
public class DragLayout extends FrameLayout {

	public interface OnLayoutDraggingListener {
		void onOpen();

		void onClose();

		void onDragging(float percent);
	}

	private ViewDragHelper dragHelper;
	private View mainView;
	private OnLayoutDraggingListener listener;
	/**
	 * opened remembers the last reported state, so onOpen and onClose fire once per transition and
	 * not at every drag step.
	 */
	private boolean isDrag = true, opened = false;
	private int range = 0, mainLeft = 0;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				return isDrag && child == mainView;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return range;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// Keeps the main view between closed and fully open; with range 600, a left of -20
				// becomes 0 and 700 becomes 600.
				return Math.max(0, Math.min(left, range));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				mainLeft = left;
				dispatchDrag();
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// Any rightward fling opens and any leftward one closes; with no velocity,
				// position decides, so with range 600 a mainLeft of 301 opens and 300 closes.
				if (xvel > 0 || (xvel == 0 && mainLeft > range / 2)) {
					open();
				} else {
					close();
				}
			}
		});
	}

	public void setOnLayoutDraggingListener(OnLayoutDraggingListener listener) {
		this.listener = listener;
	}

	public void setDrag(boolean isDrag) {
		this.isDrag = isDrag;
	}

	/** 菜单是否（部分）露出 */
	public boolean isOpen() {
		return mainLeft > 0;
	}

	public void open() {
		slideTo(range);
	}

	public void close() {
		slideTo(0);
	}

	private void slideTo(int left) {
		// smoothSlideViewTo returns true while movement remains, and the invalidation starts the
		// computeScroll loop that carries the slide.
		if (dragHelper.smoothSlideViewTo(mainView, left, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private void dispatchDrag() {
		if (listener == null) {
			return;
		}
		// The fraction opened, for example 300 of 600 gives 0.5; the guard avoids dividing by a
		// range still 0 before the first size change.
		listener.onDragging(range == 0 ? 0 : (float) mainLeft / range);
		if (mainLeft == range && !opened) {
			opened = true;
			listener.onOpen();
		} else if (mainLeft == 0 && opened) {
			opened = false;
			listener.onClose();
		}
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mainView = getChildAt(1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a 1080-pixel-wide layout gives a range of 648.
		range = (int) (w * 0.6f);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 重新布局时保持主界面滑开的位置
		mainView.offsetLeftAndRight(mainLeft);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isDrag && dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isDrag) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this layout once the helper has
		// taken it.
		return true;
	}
}
