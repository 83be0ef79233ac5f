/*
 * Shows news grouped into modules: a horizontal strip of module tabs above a pull-to-refresh list
 * of the selected module's news. initActions reads the module title from the launching intent and
 * starts a background module fetch that is given the activity's handler; handleMessage then keeps
 * the module named by that title, or the modules named in the title list when the title is 便民指南,
 * highlights the first tab and fetches its news. Tapping another tab moves the highlight and
 * fetches that module's news, and tapping a news row opens NewsOrMessageDetailActivity with the
 * item. initActions uses views found in initWidgets, so initWidgets must run first.
 */
package com.calromex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calromex.R;
import com.calromex.adapter.NewsListAdapter;
import com.calromex.adapter.NewsModuleListAdapter;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.model.TNews;
import com.calromex.model.TNewsModule;
import com.calromex.network.GetNewsModuleThread;
import com.calromex.network.GetNewsThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.horizontalscroll.tool.HorizontalListView;

import java.util.LinkedList;
import java.util.List;

public class NewsFromMainActivity extends BaseActivity {
	
	/**
	 * Codes handleMessage switches on: a loaded module list, a loaded news list for one module,
	 * and a failed news-list load.
	 */
	public static final int ACT_GET_NEWS_MODULE_LIST_SUCCESS = 10000;
	public static final int ACT_GET_NEWS_LIST_IN_MODULE_SUCCESS = 20000;
	public static final int ACT_GET_NEWS_LIST_IN_MODULE_FAIL = 25000;

	
	private LinearLayout layoutTitleLeft;
	
	private TextView title;
	
	private String titleTxt; 
	/**
	 * Ordered module names for the tab strip, filled only when the title is 便民指南; otherwise it
	 * stays null.
	 */
	private List<String> newsTitleList;
	
	private HorizontalListView newsModuleListView;
	private NewsModuleListAdapter newsModuleListAdapter;
	private List<TNewsModule> newsModuleListItems;
	/**
	 * Child index of the highlighted tab; reset to 0 whenever a new module list arrives.
	 */
	private int lastClickNewsModulePosition = 0;
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView newsListView;
	private NewsListAdapter newsListAdapter;
	private List<TNews> newsListItems;
	private int lastClickNewsPosition = 0;

	private GetNewsModuleThread threadNewsModule;

	@Override
	protected int getLayoutId() {
		return R.layout.news_from_main_layout;
	}

	@Override
	protected void initWidgets() {
		title = (TextView)findViewById(R.id.tv_title_center);
		layoutTitleLeft = (LinearLayout)findViewById(R.id.layout_title_left);
		newsModuleListView = (HorizontalListView)findViewById(R.id.list_news_module_horizontal);
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.list_news_pullrefresh);
		newsListView = mPullToRefreshListView.getRefreshableView();
	}

	@Override
	protected void initListens() {
		layoutTitleLeft.setOnClickListener(this);
		
		newsModuleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onNewsModuleItemClick(parent, view, position, id);
			}
		});
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onNewsItemClick(parent, view, position, id);
			}
		}); 
	}

	@Override
	public void initActions() {
		// The intent must carry moduleTitle, because equals is called on it directly below.
		titleTxt = getIntent().getStringExtra("moduleTitle");
		title.setText(titleTxt);
		
		if (titleTxt.equals("便民指南")){
			// The 便民指南 case also needs a String array under moduleTitleList; its order becomes the
			// tab order.
			String[] titleStrs = (String[])getIntent().getSerializableExtra("moduleTitleList");
			newsTitleList = new LinkedList<String>();
			for (String str : titleStrs) {
				newsTitleList.add(str);
			}
		}
		
		setDefaultSettingsForPullToRefreshListView();
		
		threadNewsModule = new GetNewsModuleThread(handler);
		threadNewsModule.start();
	}
	
	private void setDefaultSettingsForPullToRefreshListView(){
		//下拉刷新
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
		//上拉加载
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("加载更多");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		
		// Labels are set for both pull directions, but mode DISABLED turns off pulling, so the
		// list neither refreshes nor loads more by gesture.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	private void onNewsModuleItemClick(AdapterView<?> parent, View view, int position, long id){
		// The tapped tab is highlighted even when already selected; setNewsModuleSelected first
		// resets the child at the old index.
		setNewsModuleSelected(view, true);
		// A fetch starts only when the selection changes, so tapping the current tab loads
		// nothing; e.g. with tab 0 selected, tapping tab 2 unhighlights child 0, records 2 and
		// fetches news for newsModuleListItems.get(2).
		if (position != lastClickNewsModulePosition) {
			setNewsModuleSelected(newsModuleListView.getChildAt(lastClickNewsModulePosition), false);
			lastClickNewsModulePosition = position;
			GetNewsThread threadGetNewsList = new GetNewsThread(handler, newsModuleListItems.get(position).id);
			threadGetNewsList.start();
		}
	}
	
	private void onNewsItemClick(AdapterView<?> parent, View view, int position, long id){
		// The click position is one ahead of the index in newsListItems, so the first news row, at
		// position 1, reads element 0.
		TNews news = newsListItems.get(position-1);
		Intent intent = new Intent(this, NewsOrMessageDetailActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("flag", NewsOrMessageDetailActivity.FLAG_NEWS);// 1000:标记从新闻页过来
		extras.putSerializable("news", news);
		intent.putExtras(extras);
		startActivity(intent);
		if (position != lastClickNewsPosition) {
			lastClickNewsPosition = position;
		}
	}
	
	/**
	 * Always resets the child at lastClickNewsModulePosition to the plain colours, then gives
	 * itemView the highlight colours when flag is true or the plain ones when false. A null view,
	 * as getChildAt returns for an index with no child, is skipped.
	 */
	private void setNewsModuleSelected(View itemView, boolean flag){
		View oldItem = newsModuleListView.getChildAt(lastClickNewsModulePosition);
		if (oldItem != null) {
			TextView selectedModule = (TextView)oldItem.findViewById(R.id.news_module_viewholder_title);
			View selectedLine = oldItem.findViewById(R.id.news_module_viewholder_selectedline);
			selectedModule.setTextColor(0xFF666666);
			selectedLine.setBackgroundColor(0xFFFFFFFF);
		}
		
		if (itemView != null) {
			TextView selectedModule = (TextView)itemView.findViewById(R.id.news_module_viewholder_title);
			View selectedLine = itemView.findViewById(R.id.news_module_viewholder_selectedline);
			if (flag) {
				selectedModule.setTextColor(0xFF336699);
				selectedLine.setBackgroundColor(0xFF336699);
			} else {
				selectedModule.setTextColor(0xFF666666);
				selectedLine.setBackgroundColor(0xFFFFFFFF);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_left:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {

		boolean result = false;
		
		switch (msg.what) {
		case ACT_GET_NEWS_MODULE_LIST_SUCCESS:
		{
			// A null or empty list leaves the current tabs and news untouched, though the message
			// still counts as handled.
			List<TNewsModule> moduleList = (LinkedList<TNewsModule>) msg.obj;
			if (moduleList != null && moduleList.size() > 0) {
				newsModuleListItems = new LinkedList<TNewsModule>();
				
				if (!titleTxt.equals("便民指南")){ // 点击非便民指南,显示一条数据
					// Only the first module whose name equals the title is kept, so the strip has
					// at most one tab and may have none.
					for (TNewsModule module : moduleList) {
						if (module.moduleName.equals(titleTxt)) {
							newsModuleListItems.add(module);
							break;
						}
					}
				} else { // 便民指南,显示一组数据
					if (newsTitleList != null && newsTitleList.size() > 0) {
						// Tabs follow the order of newsTitleList, not moduleList; a name with no
						// matching module adds nothing, and for each name only its first match is
						// added.
						for (String titleTxtTmp : newsTitleList) {
							for (TNewsModule module : moduleList) {
								if (module.moduleName.equals(titleTxtTmp)) {
									newsModuleListItems.add(module);
									break;
								}
							}
						}						
					}
				}
				
				
				newsModuleListAdapter = new NewsModuleListAdapter(getApplicationContext(), newsModuleListItems);
				newsModuleListView.setAdapter(newsModuleListAdapter);
				
				lastClickNewsModulePosition = 0;
				// After a new module list, the first module is selected and its news fetched;
				// setNewsModuleSelected skips a null child view. No matching module fetches nothing.
				setNewsModuleSelected(newsModuleListView.getChildAt(lastClickNewsModulePosition), true);
				if (newsModuleListItems.size() > 0) {
					GetNewsThread threadGetNews = new GetNewsThread(handler, newsModuleListItems.get(lastClickNewsModulePosition).id);
					threadGetNews.start();
				}
			}
		}
		result = true;
			break;
		case ACT_GET_NEWS_LIST_IN_MODULE_SUCCESS:
			// Once newsListItems exists it is cleared and refilled in place, so the list object
			// given to the adapter at creation stays the one this activity holds; only the first
			// result takes obj directly.
			if(newsListItems != null){
				newsListItems.clear();
				newsListItems.addAll((LinkedList<TNews>) msg.obj);
			}
			else{
				newsListItems  = (LinkedList<TNews>) msg.obj;
			}
			if (newsListAdapter == null) {
				newsListAdapter  = new NewsListAdapter(getApplicationContext(), newsListItems);
				newsListView.setAdapter(newsListAdapter);
			}
			newsListAdapter.notifyDataSetChanged();
			result = true;
			break;
		case ACT_GET_NEWS_LIST_IN_MODULE_FAIL:
			// A failed load empties the list instead of keeping the previous module's news, and
			// creates an empty list and adapter if none exist yet.
			if(newsListItems != null)
				newsListItems.clear();
			else
				newsListItems = new LinkedList<TNews>();
			if (newsListAdapter == null) {
				newsListAdapter  = new NewsListAdapter(getApplicationContext(), newsListItems);
				newsListView.setAdapter(newsListAdapter);
			}
			newsListAdapter.notifyDataSetChanged();
			result = true;
			break;
		}
		return result;
	}
}
