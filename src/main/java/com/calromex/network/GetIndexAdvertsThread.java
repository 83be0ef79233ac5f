/*
 * Fetches the banner list on a worker thread and always posts exactly one message back. The
 * receiving screen must therefore accept a null list.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.model.TAdvert;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 获取首页轮播广告. Posts 10000 (MainActivity's REFRESH_ADVERT_DELAY) with the List of
 * adverts, or with null on failure, so the home screen's refresh loop keeps going.
 */
public class GetIndexAdvertsThread extends Thread {

	private static final int WHAT = 10000;
	private final Handler handler;

	public GetIndexAdvertsThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		List<TAdvert> list = null;
		try {
			list = HttpJson.get("api/advert/index", new TypeToken<List<TAdvert>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Placed outside the try, so a failed fetch still posts a message, with obj set to null.
		handler.obtainMessage(WHAT, list).sendToTarget();
	}
}
