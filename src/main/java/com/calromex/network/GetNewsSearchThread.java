/*
 * Fetches one page of keyword search results on a background thread and posts the parsed list to
 * the given Handler. The keyword is URL-encoded into the query. Any failure leaves the list null,
 * but the message is still sent.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.SearchActivity;
import com.calromex.model.TNews;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

/**
 * 按关键字搜索新闻(标题和内容), one page at a time. Posts SearchActivity.ACT_SEARCH_NEWS_SUCCESS
 * with a LinkedList, or with null on failure.
 */
public class GetNewsSearchThread extends Thread {

	private final Handler handler;
	private final String keyword;
	private final int page;
	private final int size;

	/**
	 * @param page 页码, from 1
	 * @param size 每页条数
	 */
	public GetNewsSearchThread(Handler handler, String keyword, int page, int size) {
		this.handler = handler;
		this.keyword = keyword;
		this.page = page;
		this.size = size;
	}

	@Override
	public void run() {
		LinkedList<TNews> list = null;
		try {
			// encode turns a null keyword into an empty parameter, so a null search still sends a
			// request; for example, page 2 with size 20 ends the query with &page=2&size=20.
			list = HttpJson.get("api/news/search?keyword=" + HttpJson.encode(keyword)
					+ "&page=" + page + "&size=" + size,
					new TypeToken<LinkedList<TNews>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.obtainMessage(SearchActivity.ACT_SEARCH_NEWS_SUCCESS, list).sendToTarget();
	}
}
