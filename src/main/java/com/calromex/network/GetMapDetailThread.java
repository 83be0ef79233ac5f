/*
 * Loads the detail of one map entry on a worker thread and posts the result to the handler. It
 * posts exactly once per run, even after an exception.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.MapDetailActivity;
import com.calromex.model.TMapDetail;

/**
 * 获取地图目录项的详细信息. Posts MapDetailActivity.ACT_SET_MAPDETAIL_SUCCESS with the detail,
 * or with null on failure.
 */
public class GetMapDetailThread extends Thread {

	private final Handler handler;
	private final long mapId;

	/**
	 * @param mapId 目录项(TMap)的ID
	 */
	public GetMapDetailThread(Handler handler, long mapId) {
		this.handler = handler;
		this.mapId = mapId;
	}

	@Override
	public void run() {
		TMapDetail detail = null;
		try {
			detail = HttpJson.get("api/map/detail?id=" + mapId, TMapDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The success code is also used for a failure. The receiver tells the two apart only by
		// whether obj is null.
		handler.obtainMessage(MapDetailActivity.ACT_SET_MAPDETAIL_SUCCESS, detail).sendToTarget();
	}
}
