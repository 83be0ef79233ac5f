/*
 * Shows the messages of one message module in a pull-to-refresh list and keeps the list current by
 * polling. The module comes from the launching intent under "messageModule". initWidgets captures
 * the intent and the views. initActions then uses those fields to read the module, set the title,
 * fill listItems from AppCache.MESSAGE and start polling. The polling runnable sends
 * NOTIFY_UPDATE_LIST to the inherited handler every NOTIFY_UPDATE_DELAYS milliseconds, and
 * handleMessage reloads listItems in place. Tapping a row opens the detail screen for that
 * message, and the title's left button closes this screen.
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

import com.calromex.AppCache;
import com.calromex.R;
import com.calromex.adapter.MessageListAdapter;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.model.TMessage;
import com.calromex.model.TMessageModule;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

public class MessageResultListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	public static final int NOTIFY_UPDATE_LIST = 40010;//本地数据库更新后消息通知更新界面
	/**
	 * Used as the postDelayed delay in milliseconds, so 10000 gives one reload request every 10
	 * seconds.
	 */
	public static final int NOTIFY_UPDATE_DELAYS = 10000;//更新频率,10秒
	private PullToRefreshListView mPullRefreshListView;
	private ListView resultListView;
	private TextView textTitle;
	private LinearLayout layoutTitleLeft;
	
	private MessageListAdapter resultListAdapter;
	/**
	 * The adapter is given this same list object, so reloads refill it in place rather than
	 * replacing it.
	 */
	private LinkedList<TMessage> listItems;
	private TMessageModule module;
	private Intent fromParentActivity;
	
	@Override
	protected void initWidgets() {
		 fromParentActivity = this.getIntent();
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_search_result_pullrefresh);		
		resultListView = mPullRefreshListView.getRefreshableView();
		this.registerForContextMenu(resultListView);
		
		
		textTitle = (TextView) this.findViewById(R.id.tv_title_center);//得到标题控件
		layoutTitleLeft = (LinearLayout) this.findViewById(R.id.layout_title_left);


	}
	
	private void setDefaultSettingsForPullToRefreshListView() {
		// 初始化
		mPullRefreshListView.getLoadingLayoutProxy(/* includeStart = */
				true, /* includeEnd = */false).setLastUpdatedLabel("下拉刷新");
		mPullRefreshListView.getLoadingLayoutProxy(/* includeStart = */
				true, /* includeEnd = */false).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(/* includeStart = */
				true, /* includeEnd = */false).setRefreshingLabel("正在刷新");
		mPullRefreshListView.getLoadingLayoutProxy(/* includeStart = */
				true, /* includeEnd = */false).setReleaseLabel("放开以刷新");

		// The footer labels are set the same way as the header labels above, but both become moot
		// once the mode is set to DISABLED and pull gestures are turned off.
		mPullRefreshListView.getLoadingLayoutProxy(/* includeStart = */false,
				/* includeEnd = */true).setLastUpdatedLabel("加载更多");
		mPullRefreshListView.getLoadingLayoutProxy(/* includeStart = */false,
				/* includeEnd = */true).setPullLabel("");
		mPullRefreshListView.getLoadingLayoutProxy(/* includeStart = */false,
				/* includeEnd = */true).setRefreshingLabel("正在加载...");
		mPullRefreshListView.getLoadingLayoutProxy(/* includeStart = */false,
				/* includeEnd = */true).setReleaseLabel("放开以加载");
		// 关闭拉动刷新
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public void initActions() {
		//加载界面传来的模块信息，来对布局中的控件信息进行设置
		module = (TMessageModule) fromParentActivity.getExtras().getSerializable("messageModule");
		textTitle.setText(module.moduleTitle); // 设置标题
		setDefaultSettingsForPullToRefreshListView(); // 设置pullRefreshListView
		
		// The cast requires the cache to return a LinkedList, while the reload in handleMessage
		// accepts any collection.
		listItems = (LinkedList<TMessage>) AppCache.MESSAGE.getMessageListByModuleID(getApplicationContext(), module.id);
		resultListAdapter = new MessageListAdapter(getApplicationContext(), listItems);
		mPullRefreshListView.setAdapter(resultListAdapter);
		
		//实现轮训实时更新界面
		this.threadRefreshList();
	}
	
	//线程实时更新数据
	private void threadRefreshList(){
		Thread t = new Thread(new Runnable(){

			@Override
			public void run() {
				// The first run happens on the new thread; postDelayed then re-queues this same
				// runnable on the handler, so later runs come through the handler every 10 seconds
				// with no stop condition in this class.
				handler.sendEmptyMessage(MessageResultListActivity.NOTIFY_UPDATE_LIST);
				handler.postDelayed(this, NOTIFY_UPDATE_DELAYS);
			}
		});
		t.start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.message_result_list_layout; // 布局ID序号
	}

	@Override
	protected void initListens() {
		//标题左边按钮
		layoutTitleLeft.setOnClickListener(this);
		// 设置拉动监听
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		// 设置item点击事件
		mPullRefreshListView.setOnItemClickListener(this);
	}
	


	@Override
	public void onLastItemVisible() {
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The position counts one leading row ahead of the data, so tapping position 3 opens
		// listItems.get(2).
		TMessage message = listItems.get(position-1);
		//跳转至详情
		Intent intent = new Intent(this, NewsOrMessageDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("flag", NewsOrMessageDetailActivity.FLAG_MESSAGE);
		bundle.putSerializable("message", message);
		intent.putExtras(bundle);
		startActivity(intent);

	

	}



	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;
		switch (msg.what) {
		case NOTIFY_UPDATE_LIST://通知刷新界面数据
			// Clearing and then adding keeps the adapter's list object; if the cache returns an
			// empty list, the screen shows no rows.
			listItems.clear();
			listItems.addAll(AppCache.MESSAGE.getMessageListByModuleID(getApplicationContext(), module.id));
			resultListAdapter.notifyDataSetChanged();
			break;
		default:
			// Returning false reports that this method did not handle the message code.
			result = false;
			break;
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_left: //标题左边的按钮，用于返回
			this.finish(); //关闭此Activity
			break;
		default:
			break;
		}
	}
}
