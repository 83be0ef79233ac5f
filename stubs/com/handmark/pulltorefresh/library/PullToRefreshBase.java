// Stands in for the pull-to-refresh library's base view: a vertical LinearLayout holding the
// refreshable view, with an empty loading row for each end. There is no pull gesture and nothing
// refreshes: the mode, the refresh listener and the loading rows' labels are ignored.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		/**
		 * Only DISABLED exists in this stub, while the pull-to-refresh library's Mode also offers
		 * PULL_FROM_START, PULL_FROM_END, BOTH and MANUAL_REFRESH_ONLY, so code that names another
		 * mode compiles against the library but not against this stub.
		 */
		DISABLED
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final FrameLayout headerLayout;
	private final FrameLayout footerLayout;
	private final T refreshableView;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		headerLayout = new FrameLayout(context);
		footerLayout = new FrameLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Builds the wrapped view; the loading rows are ready when this is called. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected final FrameLayout getHeaderLayout() {
		return headerLayout;
	}

	protected final FrameLayout getFooterLayout() {
		return footerLayout;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
			}
		};
	}
}
