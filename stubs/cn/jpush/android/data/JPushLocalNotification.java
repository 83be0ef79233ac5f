// Stand-in for the push service SDK's local notification: the notification's settings.
package cn.jpush.android.data;

public class JPushLocalNotification {

	private long builderId;
	private long broadcastTime;
	private long notificationId;
	private String title;
	private String content;
	private String extras;

	public void setBuilderId(long builderId) {
		this.builderId = builderId;
	}

	/**
	 * Wall-clock time in milliseconds at which the notification is delivered.
	 */
	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	/**
	 * A JSON object as a string.
	 */
	public void setExtras(String extras) {
		this.extras = extras;
	}

	public String getExtras() {
		return extras;
	}
}
