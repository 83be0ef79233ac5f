/*
 * Shows a fixed set of court locations as markers on an AMap 2D map. A handler-driven pipeline
 * geocodes each name in AppConstants.MapMarker.ADDRESS_NAME_LIST asynchronously, waits two
 * seconds, reverse-geocodes each point found, waits two more seconds, then places markers. If
 * either checkpoint finds an empty list, the pipeline restarts from geocoding. The search
 * callbacks fill addressList and addressDetailList, and the handler steps read them only after the
 * fixed delays. Marker text comes from addressOriginalDataList, which initActions fills and which
 * is matched to each geocoded address by place-name substrings; each entry is consumed once
 * matched.
 */
package com.calromex.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.calromex.AppConstants;
import com.calromex.R;
import com.calromex.framework.activity.BaseActivity;
import com.calromex.model.TLocation;
import com.calromex.utils.AMapUtil;
import com.calromex.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 * 地图定位activity
 */
public class LocateActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener,
		AMap.InfoWindowAdapter {
	/**
	 * Assigned once in onCreate; the null check there keeps initAmap and its pipeline start from
	 * running twice.
	 */
	private AMap amap;
	private MapView mapView;
	private GeocodeSearch geocoderSearch;
	/**
	 * Message codes for the pipeline, which runs in the order 1, then 2, then 3, and falls back to
	 * 1 when a check finds nothing.
	 */
	private static final int ACTION_GET_ADDRESS_LIST = 1;
	private static final int ACTION_GET_ADDRESS_DETAIL_LIST = 2;
	private static final int ACTION_MARKER_ADDRESS = 3;
	/**
	 * First geocode candidate per name, in the order the asynchronous callbacks arrive rather than
	 * the order of the name list.
	 */
	private List<GeocodeAddress> addressList;
	/**
	 * Filled by onRegeocodeSearched; ACTION_MARKER_ADDRESS reads only its size.
	 */
	private List<String> addressDetailList;
	/**
	 * Shrinks as markerAddressList matches entries, so each court's details can label at most one
	 * marker.
	 */
	private List<TLocation> addressOriginalDataList;

	private LinearLayout layoutTitleLeft;
	private TextView title;

	@SuppressWarnings("static-access")
	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case ACTION_GET_ADDRESS_LIST:
			/**
			 * 遍历地图定位列表，获得该列表地址的经纬度
			 */
			for (int i = 0; i < AppConstants.MapMarker.ADDRESS_NAME_LIST.length; i++) {
				getLatlon(AppConstants.MapMarker.ADDRESS_NAME_LIST[i]);
			}
			// This fixed delay is the only wait for the geocode callbacks; answers arriving after
			// two seconds are not seen by the next step's size check.
			handler.postDelayed(new Runnable() {
				public void run() {
					handler.sendEmptyMessage(ACTION_GET_ADDRESS_DETAIL_LIST);
				}
			}, 2000);
			break;
		case ACTION_GET_ADDRESS_DETAIL_LIST:
			//如果填装经纬度集合为空，则继续遍历获得经纬度. A name with no result leaves one point
			// fewer, and the others go on to be marked.
			if (addressList.size() == 0) {
				//先清空经纬度集合中的数据
				addressList.clear();
				//重新获得地址列表中各个地址的经纬度
				handler.sendEmptyMessage(ACTION_GET_ADDRESS_LIST);
				break;
			}
			/**
			 * 遍历经纬度列表，获得详细地址
			 */
			for (int i = 0; i < addressList.size(); i++) {
				GeocodeAddress address = addressList.get(i);
				LatLonPoint point = address.getLatLonPoint();
				getAddress(point);
			}
			handler.postDelayed(new Runnable() {		
				public void run() {
					handler.sendEmptyMessage(ACTION_MARKER_ADDRESS);
				}
			}, 2000);
			break;
		case ACTION_MARKER_ADDRESS:
			// Either list empty clears both and restarts from geocoding, not just from the reverse
			// step. Points found are marked even when some names or points had no result.
			if(addressList.size() == 0 || addressDetailList.size() == 0){
				addressList.clear();
				addressDetailList.clear();
				handler.sendEmptyMessage(ACTION_GET_ADDRESS_LIST);
				break;
			}
			markerAddressList();
			break;
		}
		return true;
	}

	@Override
	public void initActions() {
		// If the extra is absent, getStringExtra gives null and the title view shows empty text.
		String titleTxt =getIntent().getStringExtra("moduleTitle");
		title.setText(titleTxt);
		// The short title is the lookup key: getLocationPointInList matches it against the name
		// produced by getLocationTitleByFormatAddress, and the address and phone become the marker
		// snippet.
		addLocationPoint(1L,"河北省高院","河北省高级人民法院","河北省石家庄市裕华路西路65号","0311-87937000");
		addLocationPoint(2L,"石家庄中院","石家庄市中级人民法院","河北省石家庄市新华区北二环西路191号","0311-85187100");
		addLocationPoint(3L,"唐山中院","唐山市中级人民法院","河北省唐山市路北区长宁道966号","0315-2067011");
		addLocationPoint(4L,"秦皇岛中院","秦皇岛市中级人民法院","河北省秦皇岛市海港区政廉街1号","0335-3614766");
		addLocationPoint(5L,"邯郸中院","邯郸市中级人民法院","河北省邯郸市人民东路555号","0310-6267291");
		addLocationPoint(6L,"沧州中院","沧州市中级人民法院","河北省沧州市永济西路2号","0317-2204606");
		addLocationPoint(7L,"衡水中院","衡水市中级人民法院","河北省衡水市桃城区胜利路589号","0318-2188245");
		addLocationPoint(8L,"承德中院 ","承德市中级人民法院","河北省承德市开发区迎宾路","0314-2177257");
		addLocationPoint(9L,"张家口中院","张家口市中级人民法院","河北省张家口市桥东区建国路29号","0313-2055902");
		addLocationPoint(10L,"保定中院","保定市中级人民法院","河北省保定市天鹅中路1号","0312-3103000");
		addLocationPoint(11L,"邢台中院","邢台市中级人民法院","河北省邢台市桥西区泉北西大街791","0319-2236137");
		addLocationPoint(12L,"廊坊中院","廊坊市中级人民法院","河北省廊坊市广阳区文明路5号","0316-2123723");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.locate_layout;
	}

	@Override
	protected void initListens() {
		layoutTitleLeft.setOnClickListener(this);
	}

	@Override
	protected void initWidgets() {
		title = (TextView) findViewById(R.id.tv_title_center);
		layoutTitleLeft = (LinearLayout) findViewById(R.id.layout_title_left);
		// The lists are created here, before initAmap can start any request whose callback would
		// add to them.
		addressList = new ArrayList<GeocodeAddress>();
		addressDetailList = new ArrayList<String>();
		addressOriginalDataList = new ArrayList<TLocation>();
		mapView = (MapView) findViewById(R.id.view_amap2d_mapview);

		// 地址解析
		geocoderSearch = new GeocodeSearch(this);
		// The listener is attached before any query is sent, so no result is lost.
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mapView.onCreate(savedInstanceState);// 此方法必须重写
		if (amap == null) {
			// mapView is assigned only in initWidgets, so this relies on initWidgets having run
			// inside super.onCreate.
			amap = mapView.getMap();
			initAmap();
		}
	}

	/**
	 * 将地址列表转换成map上面的标注物
	 */
	private void markerAddressList() {
		for (int i = 0; i < addressList.size(); i++) {
			GeocodeAddress address = addressList.get(i);
			LatLonPoint point = address.getLatLonPoint();
			LatLng latlng = AMapUtil.convertToLatLng(point);
			Log.v("fiay", i + " : formatAddr: " + address.getFormatAddress() + " latlng:" + latlng.latitude + " , " + latlng.longitude);

			// Example: a format address containing 邯郸 yields the title 邯郸中院, and the 邯郸 entry
			// supplies the snippet "地址：…555号\n电话：0310-6267291".
			TLocation locationInfo = getLocationPointInList(address.getFormatAddress());
			addMarker(latlng,locationInfo.title,"地址："+locationInfo.address+"\n"+"电话："+locationInfo.phone);
		}
		// The map usually loads before the points arrive, so the camera is fitted to them again.
		onMapLoaded();

	}

	private void addMarker(LatLng latlng,String markerTitle,String markerSnippet) {
		// The 0.5/0.5 anchor centres the icon on the point; the default info window later shows
		// this title and snippet.
		MarkerOptions markerOption = new MarkerOptions().anchor(0.5f, 0.5f).position(latlng).title(markerTitle).snippet(markerSnippet).draggable(true);
		// Hue 0 selects one colour of the library's default marker for all markers.
		markerOption.icon(BitmapDescriptorFactory.defaultMarker(0.0f));

		amap.addMarker(markerOption);
	}

	private void initAmap() {
		//将地址列表中的各个地址的经纬度都获得
		handler.post(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(ACTION_GET_ADDRESS_LIST);
			}
		});
		amap.setOnMarkerDragListener(this);
		amap.setOnMapLoadedListener(this);
		amap.setOnMarkerClickListener(this);
		amap.setOnInfoWindowClickListener(this);
		amap.setInfoWindowAdapter(this);
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// Returning null from both adapter methods makes the map use its default info window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void onMapLoaded() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		List<LatLng> lists = new ArrayList<LatLng>();
		// Every geocoded point is included, so the camera frames all markers after
		// markerAddressList calls this.
		for (GeocodeAddress address : addressList) {
			LatLonPoint point = address.getLatLonPoint();
			LatLng latlng = AMapUtil.convertToLatLng(point);
			lists.add(latlng);
		}

		if (lists.size() > 0) {
			for (LatLng l : lists) {
				builder.include(l);// 加点
			}

		} else {
			// With no points yet, the bounds collapse to this single fallback point so build()
			// still has something to include.
			LatLng BEIJING = new LatLng(39.90403, 116.407525); // 默认加点
			builder.include(BEIJING);
		}

		LatLngBounds bounds = builder.build();
		// The 10 is edge padding in pixels between the bounds and the map edge.
		amap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));// 新建地图显示中心范围
	}

	@Override
	public void onMarkerDrag(Marker arg0) {

	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {

	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false leaves the map's default click handling in place, which opens the
		// marker's info window.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle call forwarded to it to keep its rendering state
		// in step.
		mapView.onResume();
		// 重新绘制加载地图
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// 暂停地图的绘制
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
		// 保存地图当前的状态
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	public void getLatlon(String name) {
		GeocodeQuery query = new GeocodeQuery(name, "");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		// The result arrives later in onGeocodeSearched, not as a return value.
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	public void getAddress(final LatLonPoint latLonPoint) {
		// The 200 is the search radius in metres around the point, and AMAP marks the point as
		// being in AMap coordinates.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// 0 means success; 27 and 32 get their own messages, and any other code is shown after the
		// generic error text.
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
				// Only the first candidate is kept. A name with no candidates adds nothing, so it
				// gets no marker; only a round with no point at all is restarted.
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				// Appended as each callback arrives, so the list grows over the two-second window
				// that handleMessage waits out.
				addressList.add(address);
			} else {
				ToastUtil.show(getApplicationContext(), R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(getApplicationContext(), R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(getApplicationContext(), R.string.error_key);
		} else {
			ToastUtil.show(getApplicationContext(), getString(R.string.error_other) + rCode);
		}
	}

	// 逆地理编码查询回调
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// A failure adds nothing and shows no message. An empty list is caught by the size check
		// in ACTION_MARKER_ADDRESS.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// The suffix 附近 marks the text as an address near the point.
				addressDetailList.add(result.getRegeocodeAddress().getFormatAddress() + "附近");
			} 
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_left:
			// Closes only this screen and returns to whatever launched it.
			finish();
			break;

		default:
			break;
		}
	}
	
	
	private void addLocationPoint(long id,String title,String fulltitle,String address,String phone){
		// Each entry is a new TLocation, so later removal from the list affects only this list.
		TLocation lp = new TLocation();
		lp.id = id;
		lp.title = title;
		lp.fullTitle = fulltitle;
		lp.address = address;
		lp.phone = phone;
		addressOriginalDataList.add(lp);
	}
	
	private String getLocationTitleByFormatAddress(String formatAddress){
		// The first matching substring wins, so order matters: 石家庄 and the provincial court are
		// told apart by street text, the rest by city name, and no match gives "".
		return formatAddress.indexOf("裕华西路65号")>-1?"河北省高院":formatAddress.indexOf("新华区北二环西路191号")>-1?"石家庄中院":formatAddress.indexOf("唐山")>-1?"唐山中院":
					formatAddress.indexOf("秦皇岛")>-1?"秦皇岛中院":formatAddress.indexOf("邯郸")>-1?"邯郸中院":formatAddress.indexOf("沧州")>-1?"沧州中院":
						formatAddress.indexOf("衡水")>-1?"衡水中院":formatAddress.indexOf("承德")>-1?"承德中院":formatAddress.indexOf("张家口")>-1?"张家口中院":
							formatAddress.indexOf("保定")>-1?"保定中院":formatAddress.indexOf("邢台")>-1?"邢台中院":formatAddress.indexOf("廊坊")>-1?"廊坊中院":"";
	}
	
	
	private TLocation getLocationPointInList(String formatAddress){
		String lt = getLocationTitleByFormatAddress(formatAddress);
		// The caller gets a fresh copy; with no match, its fields stay at their defaults.
		TLocation locForReturn = new TLocation();
		for(TLocation item : addressOriginalDataList){
			// This is a substring match, so a stored title with trailing spaces, such as the 承德
			// entry, still matches. An address that names no court (an empty title) matches none.
			if(lt.length()>0 && item.title.indexOf(lt)>-1){
				locForReturn.id = item.id;
				locForReturn.title = item.title;
				locForReturn.fullTitle = item.fullTitle;
				locForReturn.phone = item.phone;
				locForReturn.address = item.address;
				// Removing during the for-each is followed at once by break, so the iterator is
				// never advanced after the change.
				addressOriginalDataList.remove(item);
				break;
			}
		}
		return locForReturn;
	}

}
