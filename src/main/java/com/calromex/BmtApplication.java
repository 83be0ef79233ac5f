/*
 * Hands the application context to AppConstants when the process starts, before any screen can
 * build a server address.
 */
package com.calromex;

import android.app.Application;

/**
 * Keeps the application context for AppConstants, whose server addresses come from AppCache.
 */
public class BmtApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AppConstants.appContext = this;
		// also sets API_GET_MESSAGE_DETAIL for the stored server
		AppConstants.SERVER_URL_BASEPATH();
	}
}
