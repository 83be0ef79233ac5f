/*
 * Loads the children of one top-level map entry on a worker thread and posts exactly one message
 * per run.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.MapResultListActivity;
import com.calromex.model.TMap;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * 获取一个一级目录下的二级目录. Posts MapResultListActivity.ACT_SET_MAPLIST_LEVEL2_SUCCESS with
 * the children, or with null on failure.
 */
public class GetMapLevelSecondThread extends Thread {

	private final Handler handler;
	private final long parentId;

	public GetMapLevelSecondThread(Handler handler, long parentId) {
		this.handler = handler;
		this.parentId = parentId;
	}

	@Override
	public void run() {
		LinkedList<TMap> list = null;
		try {
			// parentId is a long, so it can go into the query without escaping.
			list = HttpJson.get("api/map/children?parentId=" + parentId,
					new TypeToken<LinkedList<TMap>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent under the success code even when the fetch failed, with obj set to null. An empty
		// list from the server is posted as it is.
		handler.obtainMessage(MapResultListActivity.ACT_SET_MAPLIST_LEVEL2_SUCCESS, list).sendToTarget();
	}
}
