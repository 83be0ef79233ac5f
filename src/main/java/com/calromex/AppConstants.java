/*
 * Holds the cache keys shared by the app's screens and builds every back-end page address from the
 * server address that AppCache keeps for appContext. Each page method calls SERVER_URL_BASEPATH()
 * when it runs rather than using a stored value, so after a server switch the next address built
 * already points at the new server, with no restart. That same call also rewrites
 * API_GET_MESSAGE_DETAIL. appContext must be set before any address is built, and BmtApplication
 * sets it when the process starts.
 */
package com.calromex;

import android.content.Context;

/**
 * Keys of the app's preferences and the addresses of the back-end's pages.
 */
public final class AppConstants {

	/* AppCache keys */
	public static final String CONSULT_DETAIL_INPUT_STATUS = "consult_detail_input_status";
	public static final String CONSULT_DETAIL_USERNAME = "consult_detail_username";
	public static final String CONSULT_DETAIL_PHONE = "consult_detail_phone";
	public static final String CONSULT_DETAIL_GENDER = "consult_detail_gender";
	public static final String MESSAGE_MODULE_ID = "message_module_id_";
	public static final String MESSAGE_MODULE_ID_COUNTER = "message_module_id_counter_";
	public static final String MESSAGE_FORSEARCH = "message_forsearch";
	public static final String NEWS_MODULE_DISABLE_LIST = "news_module_disable_list";
	public static final String NEWS_MODULE_ENABLE_LIST = "news_module_enable_list";

	/** The application context, for the server address kept in AppCache. */
	static Context appContext;

	/* Server addresses: everything derives from the server address kept in AppCache. */

	/** 官方微信页面 */
	public static final String URL_OFFICAL_WECHAT = "https://mp.weixin.qq.com/s/samplecourt";

	/**
	 * 消息详细页面地址, followed by the message id. A field because callers append the id to
	 * it; it cannot be set when this class loads (that happens while BmtApplication is still
	 * setting appContext), so every SERVER_URL_BASEPATH() call brings it up to date.
	 */
	public static String API_GET_MESSAGE_DETAIL = "";

	/**
	 * 当前服务器的根地址, ending with "/".
	 */
	public static String SERVER_URL_BASEPATH() {
		// The address is read on every call, so the base follows the currently chosen server. For
		// example, a stored address ending in Sys_Module_Web gives a base ending in
		// Sys_Module_Web/, and the page paths are appended after that slash.
		String base = AppCache.APP.getAppServerAddress(appContext) + "/";
		// Rewritten on every call, so the field always matches the server used by the most recent
		// address built.
		API_GET_MESSAGE_DETAIL = base + "page/message.html?id=";
		return base;
	}

	/** 法律法规页面 */
	public static String API_GET_LAW_LIST() {
		return SERVER_URL_BASEPATH() + "page/lawList.html";
	}

	/** 庭审座次页面 */
	public static String API_GET_TINGSHEN_SEAT() {
		return SERVER_URL_BASEPATH() + "page/courtSeat.html";
	}

	/** 律师列表页面 */
	public static String API_GET_LAWYER_LIST() {
		return SERVER_URL_BASEPATH() + "page/lawyerList.html";
	}

	/** 案件查询页面, to be followed by "?caseNumber=...&password=..." */
	public static String API_GET_CASE_QUERY() {
		return SERVER_URL_BASEPATH() + "page/caseQuery.html";
	}

	/** 掌上立案页面 */
	public static String API_GET_CASE_FILING() {
		return SERVER_URL_BASEPATH() + "page/caseFiling.html";
	}

	/**
	 * A fixed list that does not depend on the selected server, unlike the page addresses above.
	 */
	public static class MapMarker {
		/** The courts shown by LocateActivity, as names the geocoder looks up. */
		public static final String[] ADDRESS_NAME_LIST = { "河北省高级人民法院", "石家庄市中级人民法院",
				"唐山市中级人民法院", "秦皇岛市中级人民法院", "邯郸市中级人民法院", "沧州市中级人民法院",
				"衡水市中级人民法院", "承德市中级人民法院", "张家口市中级人民法院", "保定市中级人民法院",
				"邢台市中级人民法院", "廊坊市中级人民法院" };
	}
}
