/*
 * Shows news grouped into modules: a horizontal strip of enabled modules above a news list, plus a
 * config screen with grids of enabled and disabled modules. initActions starts a module fetch on a
 * worker thread. Its result arrives in handleMessage, which splits the server's modules into
 * enabled and disabled using the disabled list kept in AppCache, binds the strip and both grids,
 * and starts a news fetch for the first module. Taps, long presses and sideways flings change the
 * selected module, all through the shared index lastClickNewsModulePosition, which addresses both
 * the strip and the enabled grid because the two lists are kept in the same order. initListens and
 * initActions read views set by initWidgets, so initWidgets must run first.
 */
package com.calromex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calromex.AppCache;
import com.calromex.R;
import com.calromex.adapter.NewsListAdapter;
import com.calromex.adapter.NewsModuleGridAdapter;
import com.calromex.adapter.NewsModuleListAdapter;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.model.TNews;
import com.calromex.model.TNewsModule;
import com.calromex.network.GetNewsModuleThread;
import com.calromex.network.GetNewsThread;
import com.calromex.utils.ToastUtil;
import com.calromex.utils.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.horizontalscroll.tool.HorizontalListView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NewsActivity extends BaseActivity {

	/**
	 * Values of Message.what that handleMessage switches on; the worker threads are handed the
	 * activity's handler so their results come back there.
	 */
	public final static int ACT_GET_NEWS_MODULE_LIST_SUCCESS = 10000;
	public final static int ACT_GET_NEWS_LIST_IN_MODULE_SUCCESS = 20000;
	public final static int ACT_REFRESH_NEWS_MODULE = 21000;
	public final static int ACT_REFRESH_NEWS_LIST_IN_MODULE = 22000;
	public final static int ACT_GET_NEWS_LIST_IN_MODULE_FAIL = 25000;

	public final static int REFRESH_NEWS_MODULE_DELAY = 60000;
	public final static int REFRESH_NEWS_LIST_DELAY = 30000;

	private ListView newsListView;
	private PullToRefreshListView mPullToRefreshListView;
	private HorizontalListView newsModuleListView;

	private Button btnNewsModuleConfigOpen;
	private Button btnNewsModuleConfigClose;

	private RelativeLayout layoutNewsAndModule;
	private RelativeLayout layoutModuleConfig;

	private GridView newsModuleEnableGridView;
	private GridView newsModuleDisableGridView;

	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener;

	/**
	 * Modules shown in the strip. It starts as a copy of the enabled list, and every later change
	 * is applied to both lists in the same way, so an index in the enabled grid is also a valid
	 * index in the strip.
	 */
	private List<TNewsModule> newsModuleListItems;
	private List<TNewsModule> newsModuleEnableListItems;
	private List<TNewsModule> newsModuleDisableListItems;

	/**
	 * Backs newsListAdapter. After the first load it is refilled in place rather than replaced, so
	 * the adapter keeps showing the same list object.
	 */
	private List<TNews> newsListItems;

	private NewsListAdapter newsListAdapter;
	private NewsModuleListAdapter newsModuleListAdapter;

	private NewsModuleGridAdapter newsModuleEnableGridAdapter;
	private NewsModuleGridAdapter newsModuleDisableGridAdapter;

	private GetNewsModuleThread threadNewsModule;

	/**
	 * Index of the selected module in both the strip and the enabled grid. It is reset to 0
	 * whenever modules are (re)loaded or a module is disabled.
	 */
	private int lastClickNewsModulePosition = 0;
	/**
	 * Position of the last tapped news row, counted as the list reports it; only written here.
	 */
	private int lastClickNewsPosition = 0;

	/**
	 * Needs mPullToRefreshListView from initWidgets.
	 */
	@Override
	public void initActions() {
		// 设定PullToRefreshListView参数设置
		setDefaultSettingsForPullToRefreshListView();

		// 获取新闻分类，结果在handleMessage中绑定到水平条目的ListView中
		threadNewsModule = new GetNewsModuleThread(handler);
		threadNewsModule.start();

	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.news_layout;
	}

	@Override
	protected void initListens() {
		this.btnNewsModuleConfigClose.setOnClickListener(this);
		this.btnNewsModuleConfigOpen.setOnClickListener(this);

		// GestureDetector refuses a null listener, which is one reason this must run after
		// initWidgets has created gestureListener.
		gestureDetector = new GestureDetector(this.getApplicationContext(),
				gestureListener);

		newsListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// A fling that switches modules makes the detector report the event as handled,
				// consuming it. Other events return false, so the list still scrolls and receives
				// item clicks.
				return gestureDetector.onTouchEvent(event);
			}
		});

		this.newsModuleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onNewsModuleItemClick(parent, view, position, id);
			}
		});

		this.newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onNewsItemClick(parent, view, position, id);
			}
		});

		this.newsModuleEnableGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						onNewsModuleEnableItemClick(parent, view, position, id);
					}
				});
		this.newsModuleEnableGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						return onNewsModuleEnableItemLongClick(parent, view,
								position, id);
					}
				});
		// The disabled grid has only a click listener; a tap re-enables the module, and there is
		// no long press here.
		this.newsModuleDisableGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						onNewsModuleDisableItemClick(parent,view,position,id);
					}
				});
	}

	@Override
	protected void initWidgets() {
		newsModuleListView = (HorizontalListView) findViewById(R.id.list_news_module_horizontal);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_news_pullrefresh);
		newsListView = mPullToRefreshListView.getRefreshableView();

		btnNewsModuleConfigOpen = (Button) findViewById(R.id.btn_news_module_config);
		btnNewsModuleConfigClose = (Button) findViewById(R.id.btn_news_module_config_quit);

		layoutNewsAndModule = (RelativeLayout) findViewById(R.id.layout_newslayout_newslist);
		layoutModuleConfig = (RelativeLayout) findViewById(R.id.layout_newslayout_newsmoduleconfig);

		newsModuleEnableGridView = (GridView) findViewById(R.id.grid_news_module_enabled);
		newsModuleDisableGridView = (GridView) findViewById(R.id.grid_news_module_disabled);

		// A sideways fling on the news list moves the selection one module to the left or right
		// and loads that module's news.
		gestureListener = new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {

				boolean result = false;

				float x = e2.getX() - e1.getX();
				float y = e2.getY() - e1.getY();

				// 向下滑动较大时不切换分类
				// Only a fling of over 200 px sideways switches; an upward one is left to the
				// list's scrolling.
				if (!(y > 200) && Math.abs(x) > 200 && newsModuleListItems != null
						&& newsModuleListItems.size() > 0) {
					// 改变选中Module的样式
					View newsModuleEnableView = newsModuleEnableGridView
							.getChildAt(lastClickNewsModulePosition);
					View newsModuleView = newsModuleListView
							.getChildAt(lastClickNewsModulePosition);
					setNewsEnableModuleSelected(newsModuleEnableView,
							false);
					setNewsModuleSelected(newsModuleView, false);

					// A rightward swipe (x > 200) selects the previous module and a leftward one
					// the next. For example, with 3 modules at index 2, another leftward fling
					// computes 3, which is clamped back to 2, and that module's news is still
					// fetched again.
					if (x > 200) {

						lastClickNewsModulePosition = lastClickNewsModulePosition - 1;

						if (lastClickNewsModulePosition < 0) {
							lastClickNewsModulePosition = 0;
						}

					} else if (x < -200) {
						lastClickNewsModulePosition = lastClickNewsModulePosition + 1;
						if (lastClickNewsModulePosition >= newsModuleListItems
								.size()) {
							lastClickNewsModulePosition = newsModuleListItems
									.size() - 1;
						}

					}

					// Brings the new selection into view in the strip before it is styled.
					moduleScrollToPosition(lastClickNewsModulePosition);
					// 改变选中Module的样式
					newsModuleEnableView = newsModuleEnableGridView
							.getChildAt(lastClickNewsModulePosition);
					newsModuleView = newsModuleListView
							.getChildAt(lastClickNewsModulePosition);
					setNewsEnableModuleSelected(newsModuleEnableView,
							true);
					setNewsModuleSelected(newsModuleView, true);

					TNewsModule module = newsModuleListItems
							.get(lastClickNewsModulePosition);
					// Only the first module-list reply has been checked for an empty list, so this
					// get relies on the index being inside newsModuleListItems.
					GetNewsThread threadGetNewsList = new GetNewsThread(handler,
							module.id);
					threadGetNewsList.start();

					result = true;

				}

				return result;
			}

		};

	}

	/**
	 * Resets the strip to x = 0, then scrolls so that the item before the target sits at the left
	 * edge. The offset treats each strip item as 100 dp wide: position 3 scrolls to 2 × 100 dp,
	 * while positions 0 and 1 stay at 0.
	 */
	private void moduleScrollToPosition(int position) {
		int readyScrollX = 0;
		// 界面滑动前，先初始化scrollerview位置
		newsModuleListView.scrollTo(readyScrollX);
		// 计算该item前一个item的位置，然后滑动
		if (position > 0) {
			readyScrollX = (position - 1) * ViewUtil.dip2px(getApplicationContext(), 100);
		}
		newsModuleListView.scrollTo(readyScrollX);
		
	}
	
	private void setDefaultSettingsForPullToRefreshListView() {
		// 第一个boolean值代表是否下拉刷新方式，第二个boolean值代表是否上拉刷新方式
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setLastUpdatedLabel("下拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel(
				"");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开以刷新");

		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setLastUpdatedLabel("加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				"");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开以加载");

		// The labels are prepared, but pulling is switched off, so neither the refresh header nor
		// the load-more footer can be triggered.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	private void onNewsModuleItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		// 改变选中Module的样式
		View newsModuleEnableView = newsModuleEnableGridView
				.getChildAt(position);
		// setNewsModuleSelected first clears the item at the current index. Because the index is
		// updated only afterwards, this call also unmarks the previous selection.
		setNewsModuleSelected(view, true);
		setNewsEnableModuleSelected(newsModuleEnableView, true);

		// Tapping the module that is already selected only restyles it; nothing is fetched again.
		if (position == lastClickNewsModulePosition) {

		} else {

			// 改变上一个选中的Module的样式
			setNewsEnableModuleSelected(
					newsModuleEnableGridView.getChildAt(lastClickNewsModulePosition),false);
			setNewsModuleSelected(
					newsModuleListView.getChildAt(lastClickNewsModulePosition),false);
			lastClickNewsModulePosition = position;

			GetNewsThread threadGetNewsList = new GetNewsThread(handler,
					newsModuleListItems.get(position).id);
			threadGetNewsList.start();
		}

	}

	private void onNewsItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Row 0 is treated as the list's header, so the first news item is reported as position 1
		// and maps to index 0.
		TNews news = newsListItems.get(position - 1);
		Intent intent = new Intent(NewsActivity.this,
				NewsOrMessageDetailActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen receives a flag saying this is news, together with the TNews object
		// passed as a Serializable.
		bundle.putInt("flag", NewsOrMessageDetailActivity.FLAG_NEWS);
		bundle.putSerializable("news", news);
		intent.putExtras(bundle);
		startActivity(intent);

		if (position == lastClickNewsPosition) {
		} else {
			lastClickNewsPosition = position;
		}

	}

	/**
	 * Tapping an enabled module on the config screen closes that screen and selects the module in
	 * the strip.
	 */
	private void onNewsModuleEnableItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		layoutModuleConfig.setVisibility(View.INVISIBLE);
		layoutNewsAndModule.setVisibility(View.VISIBLE);
		
		moduleScrollToPosition(position);
		
		setNewsEnableModuleSelected(view, true);
		
		final int newsModuleListViewPosition = position;
		// This Thread is never started. It is only posted to the handler as a Runnable, so the
		// strip child is looked up and styled 300 ms after the strip has been shown and scrolled,
		// not straight away.
		Thread threadSetModuleStyle = new Thread(new Runnable() {
			@Override
			public void run() {
				View newsModuleView = newsModuleListView
						.getChildAt(newsModuleListViewPosition);
				setNewsModuleSelected(newsModuleView, true);
				handler.removeCallbacks(this);
			}
		});
		handler.postDelayed(threadSetModuleStyle, 300);

		if (position == lastClickNewsModulePosition) {

		} else {

			// 改变上一个选中的Module的样式
			setNewsEnableModuleSelected(
					newsModuleEnableGridView.getChildAt(lastClickNewsModulePosition),false);
			setNewsModuleSelected(
					newsModuleListView.getChildAt(lastClickNewsModulePosition),false);
			lastClickNewsModulePosition = position;

			// Uses the grid position as an index into the strip list, which relies on the two
			// lists sharing the same order.
			TNewsModule module = newsModuleListItems.get(position);
			GetNewsThread threadGetNewsList = new GetNewsThread(handler,
					module.id);
			threadGetNewsList.start();

		}
	}

	/**
	 * Disables the long-pressed module by moving it from the enabled and strip lists to the
	 * disabled list and saving that list. At least one module must stay enabled.
	 */
	private boolean onNewsModuleEnableItemLongClick(AdapterView<?> parent,
			View view, int position, long id) {
		// 长按启用的模块，则禁用该模块，设置禁用后的选中效果
		TNewsModule module = newsModuleListItems.get(position);

		// Both lists are checked. With only one enabled module, the toast is shown and nothing
		// changes.
		if (newsModuleListItems.size() <= 1 
				|| newsModuleEnableListItems.size() <=1) {
			ToastUtil.show(getBaseContext(), "至少需要启用一个分类！");
		} else {
			// 改变上一个选中的Module的样式
			setNewsEnableModuleSelected(
					newsModuleEnableGridView.getChildAt(lastClickNewsModulePosition),false);
			setNewsModuleSelected(
					newsModuleListView.getChildAt(lastClickNewsModulePosition),false);
			// The selection index is moved to the pressed item, so the next two calls can unmark
			// it before the module is removed.
			lastClickNewsModulePosition = position;

			// 改变该Module的样式
			setNewsEnableModuleSelected(
					newsModuleEnableGridView.getChildAt(position),false);
			setNewsModuleSelected(newsModuleListView.getChildAt(position),false);

			newsModuleDisableListItems.add(module);

			// remove(Object) drops the first element equal to module, taken from the strip list by
			// position, from both lists.
			newsModuleListItems.remove(module);
			newsModuleEnableListItems.remove(module);
			// The index was just set to position, so this branch runs on every disable: the first
			// module becomes selected and the index returns to 0.
			if (position == lastClickNewsModulePosition) {
				setNewsEnableModuleSelected(
						newsModuleEnableGridView.getChildAt(0),true);
				setNewsModuleSelected(newsModuleListView.getChildAt(0), true);
				lastClickNewsModulePosition = 0;
			}
			// Saving the disabled list lets the split be rebuilt the next time modules load.
			AppCache.NEWS.putNewsDisableModuleList(getApplicationContext(),
					newsModuleDisableListItems);

			// All three views are refreshed after their lists change.
			newsModuleDisableGridAdapter.notifyDataSetChanged();
			newsModuleEnableGridAdapter.notifyDataSetChanged();
			newsModuleListAdapter.notifyDataSetChanged();

		}

		// The long press is reported as consumed, so lifting the finger does not also tap the
		// module that now sits at this position.
		return true;

	}
	
	/**
	 * Re-enabling appends the module to the end of both the strip and enabled lists, keeping them
	 * index-aligned. Selection is left alone and no news is fetched.
	 */
	private void onNewsModuleDisableItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		TNewsModule module = newsModuleDisableListItems
				.get(position);
		newsModuleDisableListItems.remove(module);

		newsModuleListItems.add(module);
		newsModuleEnableListItems.add(module);
		AppCache.NEWS.putNewsDisableModuleList(getApplicationContext(),
				newsModuleDisableListItems);

		newsModuleDisableGridAdapter.notifyDataSetChanged();
		newsModuleEnableGridAdapter.notifyDataSetChanged();
		newsModuleListAdapter.notifyDataSetChanged();
	}
	
	// 设定模块选中之后的样式
	private void setNewsModuleSelected(View itemView, boolean flag) {
		// 将上一个选中标签设为不选中
		View oldItem = newsModuleListView
				.getChildAt(lastClickNewsModulePosition);
		if (null != oldItem) {
			// 将该item的颜色渲染
			TextView selectedModule = (TextView) oldItem
					.findViewById(R.id.news_module_viewholder_title);
			// 设置选中的View样式
			View selectedLine = oldItem
					.findViewById(R.id.news_module_viewholder_selectedline);
			selectedModule.setTextColor(0xff666666);
			selectedLine.setBackgroundColor(0xffffffff);

		}

		if (null != itemView) {

			// 将该item的颜色渲染
			TextView selectedModule = (TextView) itemView
					.findViewById(R.id.news_module_viewholder_title);
			// 设置选中的View样式
			View selectedLine = itemView
					.findViewById(R.id.news_module_viewholder_selectedline);

			if (flag) {
				selectedModule.setTextColor(0xff336699);
				selectedLine.setBackgroundColor(0xff336699);
			} else {
				selectedModule.setTextColor(0xff666666);
				selectedLine.setBackgroundColor(0xffffffff);
			}

		}

	}

	/**
	 * The enabled-grid counterpart of setNewsModuleSelected. It also resets the item at the
	 * current index first, but it marks selection by swapping background drawables instead of a
	 * coloured underline.
	 */
	private void setNewsEnableModuleSelected(View itemView, boolean flag) {
		// 将上一个选中标签设为不选中
		View oldItem = newsModuleEnableGridView
				.getChildAt(lastClickNewsModulePosition);
		if (null != oldItem) {
			// 将该item的颜色渲染
			RelativeLayout background = (RelativeLayout) oldItem
					.findViewById(R.id.news_module_viewholder_background);
			TextView selectedModule = (TextView) oldItem
					.findViewById(R.id.news_module_viewholder_title);
			selectedModule.setTextColor(0xff666666);
			background.setBackgroundResource(R.drawable.news_class_unselected_bg);
		}

		if (null != itemView) {

			// 将该item的颜色渲染
			RelativeLayout background = (RelativeLayout) itemView
					.findViewById(R.id.news_module_viewholder_background);
			TextView selectedModule = (TextView) itemView
					.findViewById(R.id.news_module_viewholder_title);
			if (flag) {
				selectedModule.setTextColor(0xff336699);
				background.setBackgroundResource(R.drawable.news_class_selected_bg);
			} else {
				selectedModule.setTextColor(0xff666666);
				background.setBackgroundResource(R.drawable.news_class_unselected_bg);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Opening the config screen only swaps visibility; the selection and news list stay as
		// they were.
		case R.id.btn_news_module_config:
			layoutModuleConfig.setVisibility(View.VISIBLE);
			layoutNewsAndModule.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_news_module_config_quit:

			layoutModuleConfig.setVisibility(View.INVISIBLE);
			layoutNewsAndModule.setVisibility(View.VISIBLE);

			// Leaving the config screen reloads the selected module, since enabling or disabling
			// modules may have changed which module sits at that index. Before the modules have
			// loaded, or with none enabled, there is nothing to reload.
			if (newsModuleListItems != null && newsModuleListItems.size() > 0) {
				TNewsModule module = newsModuleListItems.get(lastClickNewsModulePosition);
				GetNewsThread thread = new GetNewsThread(handler,
						module.id);
				thread.start();
			}

			break;
		}
	}

	/**
	 * Returns true for every code listed here, including the two refresh codes that do nothing,
	 * and false for any other code.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;
		switch (msg.what) {

		case ACT_REFRESH_NEWS_MODULE:

			break;

		case ACT_REFRESH_NEWS_LIST_IN_MODULE:
			break;

		case ACT_GET_NEWS_MODULE_LIST_SUCCESS:

			// msg.obj must be a LinkedList or null; another List type would throw
			// ClassCastException on this cast.
			List<TNewsModule> module_list = (LinkedList<TNewsModule>) msg.obj;
			if (null != module_list && module_list.size() > 0) {

				// 绑定到GridView
				newsModuleEnableListItems = AppCache.NEWS
						.getNewsEnableModuleList(getApplicationContext());
				newsModuleDisableListItems = AppCache.NEWS
						.getNewsDisableModuleList(getApplicationContext());

				// Cached disabled modules are kept only if the server still offers them, and those
				// are removed from the server list. For example, server [A, B, C] with cached
				// disabled [B, D] gives disabled [B] and enabled [A, C]. Both contains and remove
				// depend on TNewsModule equality.
				if (newsModuleDisableListItems.size() > 0) {
					
					Iterator<TNewsModule> iterator = newsModuleDisableListItems.iterator();
					while (iterator.hasNext()) {
						TNewsModule moduleDisable = iterator.next();
						if (module_list.contains(moduleDisable)) {
							module_list.remove(moduleDisable);
						} else {
							iterator.remove();
						}
					}

					newsModuleDisableGridAdapter = new NewsModuleGridAdapter(
							getApplicationContext(),
							newsModuleDisableListItems);
					newsModuleDisableGridView
							.setAdapter(newsModuleDisableGridAdapter);

					newsModuleEnableListItems.clear();
					newsModuleEnableListItems.addAll(module_list);
					newsModuleEnableGridAdapter = new NewsModuleGridAdapter(
							getApplicationContext(), newsModuleEnableListItems);
					newsModuleEnableGridView
							.setAdapter(newsModuleEnableGridAdapter);
				} else {

					// With no cached disabled modules, every module the server offers is enabled.
					newsModuleEnableListItems = new LinkedList<TNewsModule>();
					newsModuleDisableListItems = new LinkedList<TNewsModule>();

					// 填充启用的模块列表
					newsModuleEnableListItems.clear();
					newsModuleEnableListItems.addAll(module_list);
					newsModuleEnableGridAdapter = new NewsModuleGridAdapter(
							getApplicationContext(), newsModuleEnableListItems);
					newsModuleEnableGridView
							.setAdapter(newsModuleEnableGridAdapter);

					// 清空未启用的模块列表
					newsModuleDisableListItems.clear();
					newsModuleDisableGridAdapter = new NewsModuleGridAdapter(
							getApplicationContext(),
							newsModuleDisableListItems);
					newsModuleDisableGridView
							.setAdapter(newsModuleDisableGridAdapter);
				}

				// The strip gets its own list, holding the same modules as the enabled list in the
				// same order.
				newsModuleListItems = new LinkedList<TNewsModule>();
				newsModuleListItems.clear();
				newsModuleListItems.addAll(newsModuleEnableListItems);

				// 绑定到水平条目的ListView中
				newsModuleListAdapter = new NewsModuleListAdapter(
						getApplicationContext(), newsModuleListItems);
				newsModuleListView.setAdapter(newsModuleListAdapter);

				// Saving writes back the pruned list, so cached entries for modules the server no
				// longer offers are dropped.
				AppCache.NEWS.putNewsDisableModuleList(
						getApplicationContext(), newsModuleDisableListItems);

				// Selection restarts at the first enabled module, and its news is fetched straight
				// away. When every module the server offers is disabled, nothing is fetched.
				lastClickNewsModulePosition = 0;
				if (newsModuleListItems.size() > 0) {
					GetNewsThread threadGetNews = new GetNewsThread(handler,
							newsModuleListItems
									.get(lastClickNewsModulePosition).id);
					threadGetNews.start();
				}

			}

			break;

		case ACT_GET_NEWS_LIST_IN_MODULE_SUCCESS:

			// The first reply's list object becomes newsListItems itself. Later replies are copied
			// into it, so the adapter created once below stays bound to the same list.
			if (newsListItems != null) {
				newsListItems.clear();
				newsListItems.addAll((LinkedList<TNews>) msg.obj);
			} else {
				newsListItems = (LinkedList<TNews>) msg.obj;
			}

			if (null == newsListAdapter) {
				// 绑定到ListView中
				newsListAdapter = new NewsListAdapter(getApplicationContext(),
						newsListItems);
				newsListView.setAdapter(newsListAdapter);
			}

			newsListAdapter.notifyDataSetChanged();

			break;

		case ACT_GET_NEWS_LIST_IN_MODULE_FAIL:

			// 获取失败时清空列表，避免显示之前分类的数据
			if (newsListItems != null) {
				newsListItems.clear();
			} else {
				newsListItems = new LinkedList<TNews>();
			}

			// The adapter is created on failure as well, so the first failed load still leaves the
			// list bound, though empty.
			if (null == newsListAdapter) {
				// 绑定到ListView中
				newsListAdapter = new NewsListAdapter(getApplicationContext(),
						newsListItems);
				newsListView.setAdapter(newsListAdapter);
			}

			newsListAdapter.notifyDataSetChanged();

			break;

		default:
			// Unknown codes are reported as unhandled.
			result = false;
			break;
		}

		return result;
	}
}
