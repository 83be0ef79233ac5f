// Stands in for the pull-to-refresh library's list: a ListView inside the pull-to-refresh
// layout. Its loading rows are the inner ListView's one header and one footer (neither
// selectable), so item positions reported to OnItemClickListener are one above the adapter's
// list indexes. The last-item listener is told when a scroll comes to rest with the last data
// row in view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener onLastItemVisibleListener;
	private boolean lastItemVisible;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The attributes stay on this view; the inner list gets its own id.
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		listView.addHeaderView(getHeaderLayout(), null, false);
		listView.addFooterView(getFooterLayout(), null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && lastItemVisible
						&& onLastItemVisibleListener != null) {
					onLastItemVisibleListener.onLastItemVisible();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				int lastDataRow = totalItemCount - 1 - ((ListView) view).getFooterViewsCount();
				lastItemVisible = totalItemCount > 0
						&& firstVisibleItem + visibleItemCount - 1 >= lastDataRow;
			}
		});
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}
}
