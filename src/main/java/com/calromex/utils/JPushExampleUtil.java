/*
 * Two static checks: whether a string is blank once trimmed, and whether the system's active
 * network exists and reports itself connected; having no active network counts as not connected.
 */
package com.calromex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class JPushExampleUtil {

	/**
	 * True for null or a string that is empty once trimmed.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
