/*
 * Fetches the selectable servers on a background thread and posts them to the Handler only when
 * the call succeeds with a non-null list; an error or an empty body sends no message at all.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.SwaplocActivity;
import com.calromex.model.TServer;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 获取可选择的服务器列表. Posts SwaplocActivity.ACT_GET_SERVER_LIST_SUCCESS with the List;
 * posts nothing on failure, so the screen keeps its hint.
 */
public class GetServerListThread extends Thread {

	private final Handler handler;

	public GetServerListThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			List<TServer> list = HttpJson.get("api/server/list",
					new TypeToken<List<TServer>>(){}.getType());
			if (list != null) {
				handler.obtainMessage(SwaplocActivity.ACT_GET_SERVER_LIST_SUCCESS, list).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
