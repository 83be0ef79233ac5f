// Stand-in for the customer-service chat SDK. There is no chat server: the visitor's details,
// the login and the chat started are kept in the public fields below, and the work group online
// check is answered by the WORKGROUP_ONLINESTATUS broadcast.
package com.appkefu.lib.interfaces;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class KFAPIs {

	public static final String ACTION_WORKGROUP_ONLINESTATUS = "com.appkefu.lib.action.XMPP.WORKGROUP_ONLINESTATUS";

	public static String tagNickname;
	public static String tagSex;
	public static boolean visitorLoggedIn;
	public static String chatGroupId;
	public static String chatTitle;
	public static String chatFromDetail;

	public static void setTagNickname(String nickname, Context context) {
		tagNickname = nickname;
	}

	public static void setTagSex(String sex, Context context) {
		tagSex = sex;
	}

	public static void visitorLogin(Context context) {
		visitorLoggedIn = true;
	}

	/**
	 * Broadcasts "onlinestatus": "online" once a visitor is logged in and the group is named,
	 * otherwise "offline".
	 */
	public static void checkKeFuIsOnlineAsync(String workgroupName,
			Context context) {
		Intent intent = new Intent(ACTION_WORKGROUP_ONLINESTATUS);
		intent.setPackage(context.getPackageName());
		intent.putExtra("workgroupname", workgroupName);
		intent.putExtra("onlinestatus", visitorLoggedIn
				&& !TextUtils.isEmpty(workgroupName) ? "online" : "offline");
		context.sendBroadcast(intent);
	}

	/**
	 * Records the chat opened with the work group. The screen options and callback belong to a
	 * chat screen, which does not exist here.
	 */
	public static void startChat(Context context, String workgroupName,
			String title, String fromDetail, boolean option1, int option2,
			boolean option3, boolean option4, KFCallBack callBack) {
		chatGroupId = workgroupName;
		chatTitle = title;
		chatFromDetail = fromDetail;
	}
}
