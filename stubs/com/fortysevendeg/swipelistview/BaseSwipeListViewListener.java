// Stands in for the swipe list's listener: every callback does nothing until overridden.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	/** A row starts to swipe open; action is SwipeListView.SWIPE_ACTION_REVEAL. */
	public void onStartOpen(int position, int action, boolean right) {
	}

	/** A row's front (normal) view was tapped. */
	public void onClickFrontView(int position) {
	}

	/** A swiped-open row's back (delete) view was tapped. */
	public void onClickBackView(int position) {
	}

	/** The adapter's data changed. */
	public void onListChanged() {
	}
}
