/*
 * Lists the sub-entries of one map entry that MapActivity passes in. initActions reads the TMap
 * under "mapResult", shows its title and starts GetMapLevelSecondThread with its id. The reply is
 * stored in listItems. After a delayed ACT_INIT_LISTVIEW message, the list is bound to a new
 * adapter if it holds any rows. Tapping a row opens MapDetailActivity for that row's id.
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
import com.calromex.adapter.MapSearchResultListAdapter;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.model.TMap;
import com.calromex.network.GetMapLevelSecondThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MapResultListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<ListView>{

	public static final int ACT_SET_MAPLIST_LEVEL2_SUCCESS = 20000;
	/**
	 * Posted by this activity to itself, one second after the sub-list reply, to bind the adapter.
	 */
	private static final int ACT_INIT_LISTVIEW = 20005;
	private LinearLayout layoutTitleLeft;
	private MapSearchResultListAdapter resultListAdapter;
	/**
	 * Null until the sub-list reply arrives. onItemClick reads it, and rows exist to click only
	 * once the adapter has been set from it.
	 */
	private List<TMap> listItems;
	private PullToRefreshListView mPullRefreshListView;
	private ListView resultListView;
	private GetMapLevelSecondThread thread;
	private Intent fromParentActivity;
	private TextView textTitle ;
	
	@Override
	protected int getLayoutId() {
		return R.layout.map_result_list_layout;
	}

	@Override
	protected void initWidgets() {
		fromParentActivity = getIntent();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_search_result_pullrefresh);
		resultListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(resultListView);
		textTitle = (TextView) findViewById(R.id.tv_title_center);
		layoutTitleLeft = (LinearLayout) findViewById(R.id.layout_title_left);
	}

	@Override
	protected void initListens() {
		layoutTitleLeft.setOnClickListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnItemClickListener(this);
	}

	@Override
	public void initActions() {
		// The extra is required: its title fills the header and its id selects the sub-list.
		TMap mapResult = (TMap) fromParentActivity.getExtras().getSerializable("mapResult");
		textTitle.setText(mapResult.mapTitle);
		setDefaultSettingsForPullToRefreshListView();
		thread = new GetMapLevelSecondThread(handler, mapResult.id);
		thread.start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this, MapDetailActivity.class);
		Bundle bundle = new Bundle();
		// As in MapActivity, positions run one past the list index, so position 1 opens
		// listItems.get(0).
		bundle.putSerializable("mapId", listItems.get(position-1).id);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
    private void setDefaultSettingsForPullToRefreshListView(){
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
        .setLastUpdatedLabel("下拉刷新");
        mPullRefreshListView.getLoadingLayoutProxy(true, false)
        .setPullLabel("");
        mPullRefreshListView.getLoadingLayoutProxy(true, false)
        .setRefreshingLabel("正在刷新");
        mPullRefreshListView.getLoadingLayoutProxy(true, false)
        .setReleaseLabel("放开以刷新");       
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
        .setLastUpdatedLabel("加载更多");
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
        .setPullLabel("");
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
        .setRefreshingLabel("正在加载...");
        mPullRefreshListView.getLoadingLayoutProxy(false, true)
        .setReleaseLabel("放开以加载");

		// Both pull directions are disabled, so pulling does not start the empty refresh callbacks
		// below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);//设置为不启用上刷下刷
	}
	@Override
	public void onLastItemVisible() {//上拉加载
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
		
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_left:
			// The left title area works as a back button.
			MapResultListActivity.this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		case ACT_SET_MAPLIST_LEVEL2_SUCCESS:
			if(msg.obj!=null){
				listItems = (List<TMap>) msg.obj;
				// Binding waits about 1000 ms, and the list stays empty until ACT_INIT_LISTVIEW
				// arrives. A null obj schedules nothing.
				handler.sendEmptyMessageDelayed(ACT_INIT_LISTVIEW, 1000);
			}
			break;
		case ACT_INIT_LISTVIEW:
			// An empty reply leaves no adapter set, so nothing is shown and no row can be clicked.
			// The adapter gets true here, where MapActivity passes false.
			if (listItems.size()>0) {
				resultListAdapter = new MapSearchResultListAdapter(getApplicationContext(), listItems, true);
				mPullRefreshListView.setAdapter(resultListAdapter);
			}
			break;
			
		default:
			handled = false;
			break;
		}

		return handled;
	}
}
