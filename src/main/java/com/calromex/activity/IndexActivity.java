/*
 * Hosts the main tab frame. Each of the five tabs runs its own activity, and the title bar above
 * them shows the chosen server. Other screens reach this activity through its public handler, and
 * handleMessage turns the home screen's consult and complain codes into a switch to the interact
 * tab plus a message to that tab's handler. Tapping the server name opens SwaplocActivity for a
 * result. A changed server refreshes the title and recreates the tab activities so they load from
 * the new server. isForeground is a static flag kept true only between onResume and onPause.
 */
package com.calromex.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.calromex.AppCache;
import com.calromex.R;

/**
 * 首页框架：标题栏（所选服务器名称、搜索按钮）和五个标签页（首页、新闻、消息、互动、地图）。
 * 首页的在线咨询/投诉建议通过 handler 发送 31000/32000，切换到互动标签页并转交给它。
 */
@SuppressWarnings("deprecation")
public class IndexActivity extends TabActivity implements Handler.Callback,
		View.OnClickListener {

	/** 首页点击在线咨询 */
	public static final int ACT_MAIN_BUTTON_CONSULT_CLICK = 31000;
	/** 首页点击投诉建议 */
	public static final int ACT_MAIN_BUTTON_COMPLAIN_CLICK = 32000;
	/** 选择服务器界面的请求码 */
	public static final int REQUEST_SWAPLOC = 53000;
	/** 选择服务器界面的返回码：所选服务器已改变 */
	public static final int RESULT_SERVER_CHANGED = 53001;

	/** 标签页的tag，顺序即标签页的位置 0..4 */
	public static final String TAB_MAIN = "main";
	public static final String TAB_NEWS = "news";
	public static final String TAB_MESSAGE = "message";
	public static final String TAB_INTERACT = "interact";
	public static final String TAB_MAP = "map";

	/** 在 onResume 与 onPause 之间为 true，MyReceiver 据此转发自定义消息 */
	public static boolean isForeground = false;

	/**
	 * Created in onCreate with this activity as its callback, so every message posted to it is
	 * handled by handleMessage on the main thread.
	 */
	public Handler handler;

	private TextView serverName;
	private Button btnSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TabActivity needs this layout to contain a TabHost with the id android:id/tabhost, and
		// initWidgets looks up the two title views in it right after.
		setContentView(R.layout.index_layout);
		handler = new Handler(this);
		initWidgets();
		initListens();
		initActions();
	}

	private void initWidgets() {
		serverName = (TextView) findViewById(R.id.tv_index_server_name);
		btnSearch = (Button) findViewById(R.id.btn_index_search);
	}

	private void initListens() {
		serverName.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
	}

	private void initActions() {
		// Read once at start and again in onActivityResult after a server change.
		serverName.setText(AppCache.APP.getAppSelectedServerName(getApplicationContext()));
		TabHost tabHost = getTabHost();
		addTab(tabHost, TAB_MAIN, "首页", MainActivity.class);
		addTab(tabHost, TAB_NEWS, "新闻", NewsActivity.class);
		addTab(tabHost, TAB_MESSAGE, "消息", MessageActivity.class);
		addTab(tabHost, TAB_INTERACT, "互动", InteractActivity.class);
		addTab(tabHost, TAB_MAP, "地图", MapActivity.class);
		// Tab 0 is the home screen. reloadTabs relies on the tabs being added in the same order as
		// its tag array.
		tabHost.setCurrentTab(0);
	}

	private void addTab(TabHost tabHost, String tag, String label, Class<?> cls) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		spec.setIndicator(label);
		spec.setContent(new Intent(this, cls));
		tabHost.addTab(spec);
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case ACT_MAIN_BUTTON_CONSULT_CLICK:
			// The code is translated into InteractActivity's own constant rather than passed
			// through unchanged.
			showInteractTab(InteractActivity.ACT_MAIN_BUTTON_CONSULT_CLICK);
			return true;
		case ACT_MAIN_BUTTON_COMPLAIN_CLICK:
			showInteractTab(InteractActivity.ACT_MAIN_BUTTON_COMPLAIN_CLICK);
			return true;
		default:
			// Returning false lets Handler fall back to its own handleMessage for any other code.
			return false;
		}
	}

	/**
	 * 切换到互动标签页，并把点击事件交给互动界面的 handler
	 */
	private void showInteractTab(int what) {
		// The tab is switched first because TabHost starts a tab's activity only when the tab is
		// first shown, so getCurrentActivity can return it only after this call.
		getTabHost().setCurrentTabByTag(TAB_INTERACT);
		Activity current = getCurrentActivity();
		// If the current activity is anything else, the tap is dropped without an error.
		if (current instanceof InteractActivity) {
			((InteractActivity) current).handler.sendEmptyMessage(what);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_index_search:
			// 消息标签页搜索消息，其余标签页搜索新闻
			Intent search = new Intent(this, SearchActivity.class);
			if (TAB_MESSAGE.equals(getTabHost().getCurrentTabTag())) {
				search.putExtra("searchType", SearchActivity.FLAG_MESSAGE);
			} else {
				search.putExtra("searchType", SearchActivity.FLAG_NEWS);
			}
			startActivity(search);
			break;
		case R.id.tv_index_server_name:
			// The answer comes back in onActivityResult under REQUEST_SWAPLOC.
			startActivityForResult(new Intent(this, SwaplocActivity.class), REQUEST_SWAPLOC);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 53002（未改变）不处理
		if (requestCode == REQUEST_SWAPLOC && resultCode == RESULT_SERVER_CHANGED) {
			// Both the title and the tabs must change, because every open tab fetched its data
			// from the previous server.
			serverName.setText(AppCache.APP.getAppSelectedServerName(getApplicationContext()));
			reloadTabs();
		}
	}

	/**
	 * 销毁已打开的标签页界面，再重新打开当前标签页，使其从新服务器获取数据；
	 * 其余标签页在下次显示时重新创建。
	 */
	private void reloadTabs() {
		String[] tags = { TAB_MAIN, TAB_NEWS, TAB_MESSAGE, TAB_INTERACT, TAB_MAP };
		for (String tag : tags) {
			// Passing true finishes each activity. A tag whose activity was never started has
			// nothing to destroy.
			getLocalActivityManager().destroyActivity(tag, true);
		}
		// TabHost只在切换标签时启动界面：先切到另一个标签，再切回当前标签
		TabHost tabHost = getTabHost();
		int current = tabHost.getCurrentTab();
		// Worked example: with tab 2 current, this switches to tab 0 and then back to tab 2. With
		// tab 0 current, it goes through tab 1. Either way the intermediate tab always differs
		// from the one being reopened, so the switch back really starts a new activity.
		tabHost.setCurrentTab(current == 0 ? 1 : 0);
		tabHost.setCurrentTab(current);
	}
}
