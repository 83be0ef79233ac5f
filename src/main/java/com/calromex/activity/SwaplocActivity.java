/*
 * Lets the user pick a server from a list fetched by a background GetServerListThread and reports
 * whether the choice changed. handleMessage fills the list and hides the hint when the
 * ACT_GET_SERVER_LIST_SUCCESS reply arrives. Tapping a row stores the server's address, group IDs
 * and name in AppCache, but only if its address differs from the saved one. The result code tells
 * the caller what happened: IndexActivity.RESULT_SERVER_CHANGED after a change, and 53002
 * otherwise, including when the user leaves through the title-bar back button.
 */
package com.calromex.activity;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calromex.AppCache;
import com.calromex.R;
import com.calromex.adapter.SwaplocServerListAdapter;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.model.TServer;
import com.calromex.network.GetServerListThread;

import java.util.List;

public class SwaplocActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	/** 获取服务器列表成功 */
	public static final int ACT_GET_SERVER_LIST_SUCCESS = 24020;
	private TextView textTitle;
	private LinearLayout layoutTitleLeft;
	private SwaplocServerListAdapter resultListAdapter;
	private ListView resultListView;
	private List<TServer> listItems;
	private GetServerListThread thread;
	private TextView textHint;
	
	@Override
	public void initActions() {
		textTitle.setText("请选择");
		// 开启获取服务器列表线程
		thread = new GetServerListThread(handler);
		thread.start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.swaploc_layout;
	}

	@Override
	protected void initListens() {
		layoutTitleLeft.setOnClickListener(this);
		resultListView.setOnItemClickListener(this);
	}

	@Override
	protected void initWidgets() {
		resultListView = (ListView)findViewById(R.id.list_swaploc_server_result);
		textTitle = (TextView) findViewById(R.id.tv_title_center);
		layoutTitleLeft = (LinearLayout)findViewById(R.id.layout_title_left);
		textHint = (TextView) findViewById(R.id.hint_text);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// There is no header row here, so position indexes listItems directly. Rows exist only
		// after handleMessage has set listItems.
		TServer server = listItems.get(position);
		// Servers are compared by address alone, so picking one with the same IP but different
		// group IDs stores nothing.
		if(!AppCache.APP.getAppServerAddress(getApplicationContext()).equals(server.serverIp)){
			AppCache.APP.putAppServerAddress(getApplicationContext(), server.serverIp);
			AppCache.APP.putAppConsultGroupID(getApplicationContext(), server.serverConsultGroupId);
			AppCache.APP.putAppComplainGroupID(getApplicationContext(), server.serverComplainGroupId);
			AppCache.APP.putAppSelectedServerName(getApplicationContext(), server.serverName);
			// 所选服务器已改变
			setResult(IndexActivity.RESULT_SERVER_CHANGED);
		} else {
			// 所选服务器未改变
			setResult(53002);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.layout_title_left:
				setResult(53002);
				finish();
				break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
			case ACT_GET_SERVER_LIST_SUCCESS:
				// Unchecked cast: obj must be a List<TServer>.
				listItems = (List<TServer>)msg.obj;
				resultListAdapter = new SwaplocServerListAdapter(getApplicationContext(), listItems);
				textHint.setVisibility(View.GONE);
				resultListView.setAdapter(resultListAdapter);
				break;
		default:handled = false;break;
		}
		return handled;
	}
	
}
