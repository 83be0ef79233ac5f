/*
 * Shows a searchable list of map entries. initActions starts GetMapLevelTopThread, and the
 * top-level list it reports through handler becomes both the displayed rows and a saved copy.
 * Pressing send or Enter in the keyword field starts GetMapSearchThread, and its success or
 * failure message replaces the displayed rows in place. The clear button empties the field and
 * restores the saved copy. Tapping a row opens MapDetailActivity when the entry has a detail id,
 * and otherwise MapResultListActivity with the whole entry.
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
import android.widget.ListView;
import android.widget.TextView;

import com.calromex.R;
import com.calromex.adapter.MapSearchResultListAdapter;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.model.TMap;
import com.calromex.network.GetMapLevelTopThread;
import com.calromex.network.GetMapSearchThread;
import com.calromex.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

public class MapActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,TextView.OnEditorActionListener,PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener2<ListView>{

	/**
	 * Codes compared with msg.what in handleMessage: the top-level list has loaded, a search
	 * returned results, or a search found nothing.
	 */
	public static final int ACT_SET_MAPLIST_LEVEL1_SUCCESS = 10000;
	public static final int ACT_SEARCH_MAPLIST_LEVEL_1_AND_2_SUCCESS = 20000;
	public static final int ACT_SEARCH_MAPLIST_LEVEL_1_AND_2_FAIL = 25000;
	
	private EditText inputSearchKeyword;
	private ImageView inputSearchClear;
	private MapSearchResultListAdapter resultListAdapter;
	/**
	 * Rows the current adapter draws. After the top-level message this is the received list
	 * itself, so changes made here in place reach the screen after notifyDataSetChanged.
	 */
	private List<TMap> listItems;
	/**
	 * Separate copy of the top-level list. It stays whole while searches clear and refill
	 * listItems, and it is used to restore the rows when the field is cleared.
	 */
	private List<TMap> mapList;
	private PullToRefreshListView mPullRefreshListView;
	private ListView resultListView;
	private GetMapLevelTopThread thread;
	
	@Override
	protected int getLayoutId() {
		return R.layout.map_layout;
	}

	@Override
	protected void initWidgets() {
		inputSearchKeyword = (EditText) findViewById(R.id.input_search_keyword);
		inputSearchClear = (ImageView) findViewById(R.id.input_search_clear);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_search_result_pullrefresh);
		// Only the inner ListView gets the context menu; clicks, refresh callbacks and the adapter
		// all go through the pull-to-refresh wrapper.
		resultListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(resultListView);
	}

	@Override
	protected void initListens() {
		inputSearchKeyword.setOnEditorActionListener(this);
		inputSearchKeyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the clear icon only while the field holds at least one character, so
				// deleting the last letter hides it again. INVISIBLE keeps the icon's layout
				// space.
				if(inputSearchKeyword.getText().toString().length()>0){
					inputSearchClear.setVisibility(View.VISIBLE);
				}else{
					inputSearchClear.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// onClick dispatches by view id and handles only input_search_clear.
		inputSearchClear.setOnClickListener(this);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnLastItemVisibleListener(this);
		mPullRefreshListView.setOnItemClickListener(this);
	}

	@Override
	public void initActions() {
		setDefaultSettingsForPullToRefreshListView();
		inputSearchClear.setVisibility(View.INVISIBLE);
		// Empty lists and adapter until the level-1 list arrives, so a search or a clear before
		// then has lists to fill.
		listItems = new LinkedList<TMap>();
		mapList = new LinkedList<TMap>();
		resultListAdapter = new MapSearchResultListAdapter(getApplicationContext(), listItems, false);
		mPullRefreshListView.setAdapter(resultListAdapter);
		// The top-level list comes back as ACT_SET_MAPLIST_LEVEL1_SUCCESS in handleMessage, which
		// swaps in a new adapter.
		thread = new GetMapLevelTopThread(handler);
		thread.start();
	}
    private void setDefaultSettingsForPullToRefreshListView(){
		// Proxy (true, false) sets the pull-down header labels, and proxy (false, true) below sets
		// the pull-up footer labels.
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

		// With both pull directions disabled, the labels above are seen only if the mode is
		// changed later.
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
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Both the IME send action and a hardware key start a search. The event is null for IME
		// actions, hence the null check before reading the key code.
		// A hardware key searches on its key-down only, not again on its key-up.
		if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Surrounding spaces are trimmed, so "  park " searches for "park". An empty keyword
			// is still sent to the search thread.
			String keyword = inputSearchKeyword.getText().toString().trim();
			searchMap(keyword);
			// Hides the keyboard for the focused view's window once the search has started.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
			
			handled = true;
		}
		return handled;
	}
	
	private void searchMap(String keyword){
		// Each search gets a new thread. If two searches overlap, whichever reply reaches
		// handleMessage last sets the rows.
		GetMapSearchThread thread = new GetMapSearchThread(handler,keyword);
		thread.start();
	}
	
	/**
	 * Refills the adapter's own list rather than replacing it. Before the level-1 message has
	 * arrived, mapList is empty.
	 */
	private void clearSearchInput(){
		listItems.clear();
		listItems.addAll(mapList);
		resultListAdapter.notifyDataSetChanged();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The click position is taken as one past the index in listItems, so the row reported at
		// position 3 opens listItems.get(2).
		TMap mapResult = listItems.get(position-1);
		// A positive mapDetailId means the entry has its own detail page; zero or a negative value
		// opens its sub-list instead.
		if(mapResult.mapDetailId > 0){
			Intent intent = new Intent(this, MapDetailActivity.class);
			Bundle bundle = new Bundle();
			// MapDetailActivity reads this back under the same key and casts it to Long.
			bundle.putSerializable("mapId", mapResult.id);
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, MapResultListActivity.class);
			Bundle bundle = new Bundle();
			// MapResultListActivity reads the entry back under "mapResult" to get its title and
			// id.
			bundle.putSerializable("mapResult", mapResult);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_search_clear:
			// Emptying the field also hides the clear icon through the text watcher.
			inputSearchKeyword.setText("");
			clearSearchInput();
			listItems.clear();
			listItems.addAll(mapList);
			resultListAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		case ACT_SET_MAPLIST_LEVEL1_SUCCESS:
			if(msg.obj!=null){
				// The adapter is rebuilt on this list, so later in-place edits to listItems reach
				// the screen. A null obj keeps the current rows and adapter.
				listItems = (List<TMap>) msg.obj;
				// Copied rather than shared, so clearing listItems for a search leaves the saved
				// list whole.
				mapList = new LinkedList<TMap>();
				mapList.addAll((List<TMap>) msg.obj);
				resultListAdapter = new MapSearchResultListAdapter(getApplicationContext(), listItems, false);
				mPullRefreshListView.setAdapter(resultListAdapter);
			}
			break;

		case ACT_SEARCH_MAPLIST_LEVEL_1_AND_2_SUCCESS:
			if(msg.obj!=null){
				List<TMap> searchResultList = (List<TMap>) msg.obj;
				// Replaced in place so the existing adapter sees the results.
				listItems.clear();
				listItems.addAll(searchResultList);
				resultListAdapter.notifyDataSetChanged();
			}
			break;
			
		case ACT_SEARCH_MAPLIST_LEVEL_1_AND_2_FAIL:
			ToastUtil.show(getApplicationContext(), "没有搜索到相关结果……");
			// The previous rows are removed rather than left on screen under the "no results"
			// toast.
			listItems.clear();
			// The adapter is made in initActions, so it exists here.
			resultListAdapter.notifyDataSetChanged();
			break;
			
		default:
			// Any other code reports false.
			handled = false;
			break;
		}

		return handled;
	}
}
