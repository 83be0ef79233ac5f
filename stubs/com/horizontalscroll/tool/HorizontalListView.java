// Stands in for the horizontal list view: an AdapterView that shows every adapter item as a
// child, left to right in one row that scrolls sideways. Child i is adapter position i. The
// children are (re)built at the next layout after setAdapter or a data change. A tap on a child
// calls the OnItemClickListener with that child's position; a drag scrolls the row.
package com.horizontalscroll.tool;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private boolean dataChanged;
	private int scrollOffset;
	private int maxScrollOffset;
	private int selectedPosition;
	private GestureDetector gestureDetector;
	private DataSetObserver dataSetObserver;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		selectedPosition = INVALID_POSITION;
		dataSetObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				dataChanged = true;
				requestLayout();
				invalidate();
			}

			@Override
			public void onInvalidated() {
				onChanged();
			}
		};
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						scrollTo(scrollOffset + (int) distanceX);
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return clickChildAt((int) e.getX(), (int) e.getY());
					}
				});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		removeAllViewsInLayout();
		scrollOffset = 0;
		selectedPosition = INVALID_POSITION;
		dataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		if (selectedPosition == INVALID_POSITION) {
			return null;
		}
		return getChildAt(selectedPosition);
	}

	@Override
	public void setSelection(int position) {
		selectedPosition = position;
	}

	/** Scrolls the row so that x pixels of it are left of the view's left edge. */
	public void scrollTo(int x) {
		scrollOffset = x;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (dataChanged) {
			populate();
		}
		int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureItem(child, childHeight);
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getChildCount() > 0) {
			// Wrap the row's height around its tallest item.
			int height = tallest + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
			for (int i = 0; i < getChildCount(); i++) {
				measureItem(getChildAt(i), height - getPaddingTop() - getPaddingBottom());
			}
		}
	}

	private void populate() {
		dataChanged = false;
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		for (int position = 0; position < adapter.getCount(); position++) {
			View child = adapter.getView(position, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	private void measureItem(View child, int height) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int widthSpec = params.width >= 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec;
		if (params.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int rowWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			rowWidth += getChildAt(i).getMeasuredWidth();
		}
		int visibleWidth = right - left - getPaddingLeft() - getPaddingRight();
		maxScrollOffset = Math.max(0, rowWidth - visibleWidth);
		scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset));

		int childLeft = getPaddingLeft() - scrollOffset;
		int childTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(childLeft, childTop, childLeft + width,
					childTop + child.getMeasuredHeight());
			childLeft += width;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return gestureDetector.onTouchEvent(ev) || handled;
	}

	private boolean clickChildAt(int x, int y) {
		Rect hit = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.getHitRect(hit);
			if (hit.contains(x, y)) {
				long id = adapter == null ? i : adapter.getItemId(i);
				selectedPosition = i;
				return performItemClick(child, i, id);
			}
		}
		return false;
	}
}
