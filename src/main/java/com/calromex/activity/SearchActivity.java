/*
 * Searches either news or locally cached messages, depending on the searchType extra, and lists
 * the matches in a pull-to-refresh list whose pull gestures are turned off. Pressing send or Enter
 * in the keyword box runs the search. News is fetched by a background GetNewsSearchThread and its
 * reply is handled in handleMessage, while messages are filtered synchronously from AppCache. Both
 * paths replace the list adapter and write a result-count line, and tapping a row opens
 * NewsOrMessageDetailActivity with the chosen item. initListens and initActions dereference the
 * views found in initWidgets, so the widget lookup must come first.
 */
package com.calromex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calromex.AppCache;
import com.calromex.R;
import com.calromex.adapter.MessageListAdapter;
import com.calromex.adapter.NewsListAdapter;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.model.TMessage;
import com.calromex.model.TNews;
import com.calromex.network.GetNewsSearchThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

/**
 * 搜索结果界面
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener, AdapterView.OnItemClickListener
	, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Compared with the searchType intent extra. The default of 0 matches neither flag, and then
	 * searches and item clicks do nothing.
	 */
	public static int FLAG_NEWS = 1000;
	public static int FLAG_MESSAGE = 2000;
	/** 搜索类型(新闻或者消息) */
	private int searchType = 0;
	private Intent fromParentActivity;
	//标题栏元素
	private TextView textResultCount; // 搜索到的结果总数
	//搜索框
	private EditText inputSearchKeyword; // 键入的搜索内容
	private ImageView inputSearchClear;  // 清除当前键入搜索内容的按钮
	//列表管理
	private ListView resultListView;
	private LinearLayout layoutTitleLeft;
	private TextView textTitle;
	//新闻搜索结果列表适配器
	private NewsListAdapter newsListAdapter;
	/**
	 * Replaced by each news reply. onNewsItemClick indexes into it, so it must match what the
	 * current adapter shows.
	 */
	private LinkedList<TNews> newsListItems;
	private MessageListAdapter messageListAdapter;
	private LinkedList<TMessage> messageListItems;
	
	/**
	 * The last keyword sent to the news thread, kept so the asynchronous reply can quote it in the
	 * result-count text.
	 */
	private String keyword;
	
	/**
	 * The what code of the handler message whose obj is a LinkedList<TNews> of search hits.
	 */
	public static final int ACT_SEARCH_NEWS_SUCCESS = 10000;
	private PullToRefreshListView mPullRefreshListView;

	/** 初始化行为 */
	@Override
	public void initActions() {
		textTitle.setText("搜索");
		setDefaultSettingsForPullToRefreshListView();
		// 默认点击搜索框旁边的[清除]图标不可见
		inputSearchClear.setVisibility(View.INVISIBLE);
	}

	/** 获取布局视图ID */
	@Override
	protected int getLayoutId() {
		return R.layout.search_result_layout;
	}

	/** 初始化监听器 */
	@Override
	protected void initListens() {
		layoutTitleLeft.setOnClickListener(this);
		inputSearchKeyword.setOnEditorActionListener(this);
		inputSearchKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reads the whole box rather than the changed range, so the clear icon shows
				// exactly when any text is present.
				if(inputSearchKeyword.getText().toString().length() <= 0) {
					// 搜索框中没有内容时清除图标不可见
					inputSearchClear.setVisibility(View.INVISIBLE);
				} else {
					inputSearchClear.setVisibility(View.VISIBLE);
				}
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override public void afterTextChanged(Editable s) {}
		});
		inputSearchClear.setOnClickListener(this);
		// 设置列表下拉刷新和上拉更多监听
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnItemClickListener(this);
	}
	
	/** 设置下拉刷新控件的提示文本并关闭刷新模式 */
	private void setDefaultSettingsForPullToRefreshListView() {
		// 下拉刷新和上拉更多文本设置
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		// The (true, false) proxy labels the pull-down header and the (false, true) proxy labels
		// the pull-up footer.
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("加载更多");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		// DISABLED turns off both gestures, so the empty refresh callbacks are not triggered by
		// pulling while this mode holds.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	/** 初始化组件 */
	@Override
	protected void initWidgets() {
		fromParentActivity = getIntent();
		// Read once, so the search mode is fixed for the life of this activity.
		searchType = fromParentActivity.getIntExtra("searchType", 0);
		inputSearchKeyword = (EditText)findViewById(R.id.input_search_keyword);
		inputSearchClear = (ImageView)findViewById(R.id.input_search_clear);
		textTitle = (TextView) findViewById(R.id.tv_title_center);
		textResultCount = (TextView)findViewById(R.id.tv_search_result_count);
		layoutTitleLeft = (LinearLayout)findViewById(R.id.layout_title_left);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_search_result_pullrefresh);
		// 得到实际的ListView
		resultListView = mPullRefreshListView.getRefreshableView();
		// 给ListView注册上下文菜单
		registerForContextMenu(resultListView);
	}
	
	/** 监听用户的点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 标题栏的返回按钮
		case R.id.layout_title_left:
			finish();
			break;
		// 搜索框内的清除搜索关键字输入按钮
		case R.id.input_search_clear:
			// Clearing the text fires the TextWatcher, which hides the clear icon again.
			inputSearchKeyword.setText("");
			break;
		default:break;
		}
	}
	
	/** 后台线程发回的消息监听 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		case ACT_SEARCH_NEWS_SUCCESS:
			// Unchecked cast: obj must be a LinkedList<TNews> or null. Both null and an empty list
			// fall to the no-results branch.
			newsListItems= (LinkedList<TNews>)msg.obj;
			if (newsListItems != null && newsListItems.size() > 0) {
				// A new adapter is built for each reply, so the list shows only the latest search.
				newsListAdapter = new NewsListAdapter(getApplicationContext(), newsListItems);
				resultListView.setAdapter(newsListAdapter);
				textResultCount.setText("您搜索 “" + keyword + "” 共找到 " + newsListItems.size() + " 条结果：");
			} else {
				if(newsListItems != null && newsListItems.size() > 0 && newsListAdapter != null) {
					newsListItems.clear();
					newsListAdapter.notifyDataSetChanged();
				} else {
					// Installing an empty adapter wipes rows left from an earlier successful
					// search before the no-results text is shown.
					newsListItems = new LinkedList<TNews>();
					newsListAdapter = new NewsListAdapter(getApplicationContext(), newsListItems);
					resultListView.setAdapter(newsListAdapter);
					newsListAdapter.notifyDataSetChanged();
				}
				textResultCount.setText("您搜索 “" + keyword + "” 没有找到任何对应新闻。");
			}
			break;
		default:handled = false;break;
		}
		return handled;
	}
	
	/**
	 * 向后台请求新闻搜索
	 * @param keyword 关键字
	 */
	private void doSearchNews(String keyword) {
		// Stored before the thread starts, so handleMessage can name the keyword even if the box
		// is edited while the request runs.
		this.keyword = keyword;
		// The thread is given the activity's handler, which carries the ACT_SEARCH_NEWS_SUCCESS
		// reply back to handleMessage.
		GetNewsSearchThread threadSearchNews = new GetNewsSearchThread(this.handler, keyword, 1, 40);
		threadSearchNews.start();
	}

	/**
	 * 在本地缓存的消息中按关键字搜索
	 * @param keyword 关键字
	 */
	private void doSearchMessage(String keyword){
		// A fresh list for each search, which also backs onMessageItemClick.
		messageListItems= new LinkedList<TMessage>();
		List<TMessage> msgList = AppCache.MESSAGE.getMessageListForSearch(getApplicationContext());
		if(msgList.size()>0){
			for(TMessage m:msgList){
				// A plain case-sensitive substring test: keyword "rain" matches "Heavy rain today"
				// but not "Rain later".
				if(m.messageContent.indexOf(keyword)!=-1){
					messageListItems.add(m);
				}
			}
		}
		// Unlike the news path, this runs synchronously on the UI thread, so the count text can
		// use the parameter directly.
		if(messageListItems.size() > 0){
			messageListAdapter =new MessageListAdapter(this,messageListItems);
			resultListView.setAdapter(messageListAdapter);
			textResultCount.setText("您搜索 “" + keyword + "” 共找到 " + messageListItems.size() + " 条结果：");
		} else {
			if(messageListAdapter != null && messageListItems != null && messageListItems.size() > 0) {
				messageListItems.clear();
				messageListAdapter.notifyDataSetChanged();
			} else {
				// As with news, an empty adapter clears rows from an earlier search.
				messageListItems = new LinkedList<TMessage>();
				messageListAdapter = new MessageListAdapter(getApplicationContext(), messageListItems);
				resultListView.setAdapter(messageListAdapter);
				messageListAdapter.notifyDataSetChanged();
			}
			textResultCount.setText("您搜索 “" + keyword + "” 没有找到任何对应消息。");
		}
	}
	
	/**
	 * 搜索栏事件监听
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// The box counts as submitted on IME send or on an Enter key event. Any other action, or
		// an empty box, hides the list instead. For example, IME_ACTION_DONE with a null event
		// hides it.
		if ((actionId != EditorInfo.IME_ACTION_SEND
				&& (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER))
				|| inputSearchKeyword.getText().toString().length() <= 0) {
			// 不是提交动作或搜索关键字为空时隐藏结果列表
			mPullRefreshListView.setVisibility(View.GONE);
		} else {
			// 根据搜索类型不同(新闻或者消息)执行不同的搜索任务
			if(searchType == FLAG_NEWS){
				doSearchNews(inputSearchKeyword.getText().toString());
			}else if(searchType == FLAG_MESSAGE){
				doSearchMessage(inputSearchKeyword.getText().toString());
			}else{
				// For an unknown search type this returns false without showing the list or hiding
				// the keyboard.
				return handled;
			}
			mPullRefreshListView.setVisibility(View.VISIBLE);
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is dismissed through the window token of the focused view.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// 设置事件已处理
			handled = true;
		}
		return handled;
	}
	
	/**
	 * Empty: with mode DISABLED, no refresh or paging is performed.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
	@Override
	public void onLastItemVisible() {}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same searchType test as onEditorAction, so the list that was filled is the one
		// indexed.
		if(searchType == FLAG_NEWS){
			onNewsItemClick(parent, view, position, id);
		}else if(searchType == FLAG_MESSAGE){
			onMessageItemClick(parent, view, position, id);
		}
	}
	
	/**
	 * 新闻列表项的点击事件
	 */
	private void onNewsItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 获取点击的新闻信息对象(列表带有头部视图，位置减一)
		TNews news = newsListItems.get(position - 1);
		// "flag" tells the detail screen which of the two keys, "news" or "message", carries the
		// item.
		Intent intent = new Intent(this, NewsOrMessageDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("flag", NewsOrMessageDetailActivity.FLAG_NEWS);
		bundle.putSerializable("news", news);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * 消息列表项点击事件
	 */
	public void onMessageItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same one-row header offset as onNewsItemClick. putSerializable compiles here
		// only because TMessage is Serializable.
		TMessage message = messageListItems.get(position - 1);
		Intent intent = new Intent(this, NewsOrMessageDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("flag", NewsOrMessageDetailActivity.FLAG_MESSAGE);
		bundle.putSerializable("message", message);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
}
