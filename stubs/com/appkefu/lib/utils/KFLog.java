// Stand-in for the customer-service chat SDK's logger: logs through android.util.Log.
package com.appkefu.lib.utils;

import android.util.Log;

public class KFLog {

	private static final String TAG = "KFLog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}
}
