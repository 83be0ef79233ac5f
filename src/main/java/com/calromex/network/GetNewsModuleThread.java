/*
 * Fetches the news category list on a background thread and hands it to the caller's Handler as
 * one message whose obj is the parsed list.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.NewsActivity;
import com.calromex.model.TNewsModule;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * 获取新闻分类. Posts ACT_GET_NEWS_MODULE_LIST_SUCCESS (10000, the same in NewsActivity and
 * NewsFromMainActivity) with a LinkedList, or with null on failure.
 */
public class GetNewsModuleThread extends Thread {

	private final Handler handler;

	public GetNewsModuleThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		LinkedList<TNewsModule> list = null;
		try {
			list = HttpJson.get("api/news/modules",
					new TypeToken<LinkedList<TNewsModule>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Failures are only printed, so this message is always sent: with the list, or with obj
		// null when the call threw, and the receiver must check for null.
		handler.obtainMessage(NewsActivity.ACT_GET_NEWS_MODULE_LIST_SUCCESS, list).sendToTarget();
	}
}
