// Stands in for the pull-to-refresh library's base view: a vertical LinearLayout holding the
// refreshable view, with a loading row for each end. There is no pull gesture: a run starts a
// refresh with setRefreshing(), which (when the mode allows refreshing) shows the loading row
// and calls the refresh listener; onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private boolean refreshing;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		headerLayout = new LoadingLayout(context);
		footerLayout = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Builds the wrapped view; the loading rows are ready when this is called. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected final LoadingLayout getHeaderLayout() {
		return headerLayout;
	}

	protected final LoadingLayout getFooterLayout() {
		return footerLayout;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		if (mode == null) {
			mode = Mode.PULL_FROM_START;
		}
		this.mode = mode;
		if (!mode.permitsPullToRefresh() && refreshing) {
			onRefreshComplete();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Starts a refresh as a finished pull would: from the start unless the mode only allows the
	 * end. Does nothing while the mode is DISABLED or a refresh is already running.
	 */
	public final void setRefreshing() {
		if (!mode.permitsPullToRefresh() || refreshing) {
			return;
		}
		refreshing = true;
		boolean fromEnd = mode == Mode.PULL_FROM_END;
		(fromEnd ? footerLayout : headerLayout).showRefreshing();
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (fromEnd) {
				onRefreshListener2.onPullUpToRefresh(this);
			} else {
				onRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		headerLayout.hide();
		footerLayout.hide();
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final List<LoadingLayout> targets = new ArrayList<LoadingLayout>();
		if (includeStart) {
			targets.add(headerLayout);
		}
		if (includeEnd) {
			targets.add(footerLayout);
		}
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				for (LoadingLayout target : targets) {
					target.setLastUpdatedLabel(label);
				}
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				for (LoadingLayout target : targets) {
					target.setPullLabel(pullLabel);
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				for (LoadingLayout target : targets) {
					target.setRefreshingLabel(refreshingLabel);
				}
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				for (LoadingLayout target : targets) {
					target.setReleaseLabel(releaseLabel);
				}
			}
		};
	}

	/**
	 * One end's loading row: takes no height until a refresh from that end runs, then shows the
	 * refreshing label (and the last-updated label under it, when set).
	 */
	protected static class LoadingLayout extends FrameLayout implements ILoadingLayout {

		private final TextView text;
		private CharSequence lastUpdatedLabel;
		private CharSequence pullLabel;
		private CharSequence refreshingLabel;
		private CharSequence releaseLabel;

		LoadingLayout(Context context) {
			super(context);
			text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			text.setPadding(padding, padding, padding, padding);
			text.setVisibility(View.GONE);
			addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		void showRefreshing() {
			CharSequence shown = refreshingLabel == null ? "" : refreshingLabel;
			if (lastUpdatedLabel != null && lastUpdatedLabel.length() > 0) {
				shown = shown + "\n" + lastUpdatedLabel;
			}
			text.setText(shown);
			text.setVisibility(View.VISIBLE);
		}

		void hide() {
			text.setVisibility(View.GONE);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdatedLabel = label;
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			this.pullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			this.refreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			this.releaseLabel = releaseLabel;
		}

		public CharSequence getPullLabel() {
			return pullLabel;
		}

		public CharSequence getReleaseLabel() {
			return releaseLabel;
		}
	}
}
