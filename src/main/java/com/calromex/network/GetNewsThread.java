/*
 * Loads the news of one category on a background thread and reports through the Handler. A parsed
 * list goes out with the success code. An exception or an empty body falls through to a single
 * empty fail message.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.NewsActivity;
import com.calromex.model.TNews;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * 获取一个分类下的新闻. Posts ACT_GET_NEWS_LIST_IN_MODULE_SUCCESS (20000) with a LinkedList,
 * or ACT_GET_NEWS_LIST_IN_MODULE_FAIL (25000) on failure; the codes are the same in
 * NewsActivity and NewsFromMainActivity.
 */
public class GetNewsThread extends Thread {

	private final Handler handler;
	private final long moduleId;

	public GetNewsThread(Handler handler, long moduleId) {
		this.handler = handler;
		this.moduleId = moduleId;
	}

	@Override
	public void run() {
		try {
			LinkedList<TNews> list = HttpJson.get("api/news/list?moduleId=" + moduleId,
					new TypeToken<LinkedList<TNews>>(){}.getType());
			// HttpJson.get yields null for an empty body, which is handled like an error; the
			// return keeps the fail message from also being sent after a success.
			if (list != null) {
				handler.obtainMessage(NewsActivity.ACT_GET_NEWS_LIST_IN_MODULE_SUCCESS, list).sendToTarget();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(NewsActivity.ACT_GET_NEWS_LIST_IN_MODULE_FAIL);
	}
}
