/*
 * Stand-in for SwipeListView's BaseSwipeListViewListener (the library is not served): the
 * callbacks the app's listeners override, all doing nothing by default.
 */
package com.fortysevendeg.swipelistview;

import android.view.View;

public class BaseSwipeListViewListener {

	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onListChanged() {
	}

	public void onMove(int position, float x) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onClickFrontView(View view, int position) {
	}

	public void onClickBackView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}

	public void onFirstListItem() {
	}

	public void onLastListItem() {
	}

	public void onChoiceStarted() {
	}

	public void onChoiceEnded() {
	}

	public void onChoiceChanged(int position, boolean selected) {
	}
}
