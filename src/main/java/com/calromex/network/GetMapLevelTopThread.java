/*
 * Loads the top-level map directory on a worker thread and posts exactly one message per run.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.MapActivity;
import com.calromex.model.TMap;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * 获取地图一级目录. Posts MapActivity.ACT_SET_MAPLIST_LEVEL1_SUCCESS with the list, or with
 * null on failure.
 */
public class GetMapLevelTopThread extends Thread {

	private final Handler handler;

	public GetMapLevelTopThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		LinkedList<TMap> list = null;
		try {
			list = HttpJson.get("api/map/top", new TypeToken<LinkedList<TMap>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null obj under the success code means the fetch failed, so the receiver must check obj
		// before using it.
		handler.obtainMessage(MapActivity.ACT_SET_MAPLIST_LEVEL1_SUCCESS, list).sendToTarget();
	}
}
