// Stand-in for the push service SDK's entry point. Settings are kept in fields; tags are answered
// on the main thread; local notifications are delivered to this app as the
// ACTION_NOTIFICATION_RECEIVED broadcast at their broadcast time.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static boolean debugMode;
	private static boolean connected;
	private static Set<Integer> pushDays;
	private static int pushStartHour;
	private static int pushEndHour;
	private static int latestNotificationNumber;
	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();
	private static String alias;
	private static Set<String> tags = Collections.emptySet();

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Only marks the connection as up; the real push SDK also starts its service and registers the
	 * device, which never happens here.
	 */
	public static void init(Context context) {
		connected = true;
	}

	public static boolean getConnectionState(Context context) {
		return connected;
	}

	public static void resumePush(Context context) {
		connected = true;
	}

	public static void setPushTime(Context context, Set<Integer> days,
			int startHour, int endHour) {
		pushDays = days;
		pushStartHour = startHour;
		pushEndHour = endHour;
	}

	public static void setPushNotificationBuilder(Integer builderId,
			BasicPushNotificationBuilder builder) {
		builders.put(builderId, builder);
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
		latestNotificationNumber = maxNum;
	}

	/**
	 * Replaces the device's alias and tags and answers the callback later on the main thread with
	 * code 0 and a copy of the tags taken at call time.
	 */
	public static void setAliasAndTags(Context context, final String alias,
			Set<String> tags, final TagAliasCallback callback) {
		// Always answers code 0 without contacting any server, unlike the real SDK, which reports
		// a nonzero code when setting fails.
		final Set<String> kept = Collections
				.unmodifiableSet(new LinkedHashSet<String>(tags));
		JPushInterface.alias = alias;
		JPushInterface.tags = kept;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.gotResult(0, alias, kept);
				}
			}
		});
	}

	/**
	 * The tags last set on the device.
	 */
	public static Set<String> getTags() {
		return tags;
	}

	/**
	 * Delivers the notification to this app at its broadcast time; a time already past delivers
	 * on the next turn of the main looper.
	 */
	public static void addLocalNotification(Context context,
			JPushLocalNotification notification) {
		final Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		// Delivered only as this broadcast to the app's own package; nothing is shown in the
		// status bar, which the real SDK does.
		final Intent intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
		intent.setPackage(appContext.getPackageName());
		intent.putExtra(EXTRA_EXTRA, notification.getExtras());
		intent.putExtra(EXTRA_ALERT, notification.getContent());
		long delay = Math.max(0,
				notification.getBroadcastTime() - System.currentTimeMillis());
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				appContext.sendBroadcast(intent);
			}
		}, delay);
	}
}
