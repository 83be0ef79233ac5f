/*
 * Searches both map levels for a keyword on a worker thread. Unlike the other map threads, it
 * reports failure under a separate code and treats an empty result the same as an error, so the
 * receiver never gets an empty list.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.MapActivity;
import com.calromex.model.TMap;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * 按关键字搜索地图一级和二级目录. Posts MapActivity.ACT_SEARCH_MAPLIST_LEVEL_1_AND_2_SUCCESS
 * with the matching entries, or ACT_SEARCH_MAPLIST_LEVEL_1_AND_2_FAIL when none matches or the
 * search fails.
 */
public class GetMapSearchThread extends Thread {

	private final Handler handler;
	private final String keyword;

	public GetMapSearchThread(Handler handler, String keyword) {
		this.handler = handler;
		this.keyword = keyword;
	}

	@Override
	public void run() {
		try {
			LinkedList<TMap> list = HttpJson.get("api/map/search?keyword=" + HttpJson.encode(keyword),
					new TypeToken<LinkedList<TMap>>(){}.getType());
			// Only a non-empty list counts as success. For example, an empty list or null from the
			// server falls through to the FAIL message.
			if (list != null && list.size() > 0) {
				handler.obtainMessage(MapActivity.ACT_SEARCH_MAPLIST_LEVEL_1_AND_2_SUCCESS, list).sendToTarget();
				// Returning here skips the FAIL message, so exactly one message is posted per run.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(MapActivity.ACT_SEARCH_MAPLIST_LEVEL_1_AND_2_FAIL);
	}
}
