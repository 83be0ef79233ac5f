// Stands in for the swipe list (a ListView whose rows swipe aside to show a back view with a
// delete action). There is no swipe gesture: a tap on a row calls onClickFrontView(position);
// a long press stands for swiping the row open to the left and tapping its back view, calling
// onStartOpen(position, SWIPE_ACTION_REVEAL, false) and then onClickBackView(position); no row
// stays open, so closeOpenedItems() does nothing. A change in the adapter's data calls
// onListChanged().
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {

	public static final int SWIPE_ACTION_REVEAL = 0;

	private BaseSwipeListViewListener swipeListViewListener;
	private ListAdapter observedAdapter;
	private DataSetObserver dataSetObserver;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		dataSetObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				if (swipeListViewListener != null) {
					swipeListViewListener.onListChanged();
				}
			}

			@Override
			public void onInvalidated() {
				onChanged();
			}
		};
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (swipeListViewListener != null) {
					swipeListViewListener.onClickFrontView(position - getHeaderViewsCount());
				}
			}
		});
		super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				int row = position - getHeaderViewsCount();
				if (swipeListViewListener != null) {
					swipeListViewListener.onStartOpen(row, SWIPE_ACTION_REVEAL, false);
				}
				if (swipeListViewListener != null) {
					swipeListViewListener.onClickBackView(row);
				}
				return true;
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	/** Closes every row left open. */
	public void closeOpenedItems() {
	}
}
