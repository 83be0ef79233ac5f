// Stand-in for the share SDK's log switch: logs through android.util.Log while LOG is true.
package com.umeng.socialize.utils;

public class Log {

	public static boolean LOG = false;

	public static void d(String tag, String msg) {
		if (LOG) {
			android.util.Log.d(tag, msg);
		}
	}
}
