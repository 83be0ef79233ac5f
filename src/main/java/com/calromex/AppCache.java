package com.calromex;

import android.content.Context;
import android.content.SharedPreferences;

import com.calromex.model.TMessage;
import com.calromex.model.TNewsModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;

/**
 * Static accessors over the single "app_bianmintong" preferences file, so every key in every
 * nested class shares one namespace. Each put uses commit(), which writes synchronously and
 * returns whether the write reached storage.
 */
public final class AppCache {

	public static class APP {

		/**
		 * 获取程序首次启动标记(true首次启动，false已经启动过了)
		 * @param context
		 * @return
		 */
		public static boolean getAppFirstRunStatus(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			// Defaults to true, so a fresh install or cleared app data reads as a first run.
			return pref.getBoolean("app_first_run_status", true);
		}
		/**
		 * 保存程序首次启动标记(true首次启动，false已经启动过了)
		 * @param context
		 * @return
		 */
		public static boolean putAppFirstRunStatus(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			// Only ever writes false; nothing in this class sets the flag back to true.
			editor.putBoolean("app_first_run_status", false);
			return editor.commit();
		}

		/**
		 * 获取当前服务器的地址
		 * @param context
		 * @return
		 */
		public static String getAppServerAddress(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			// The built-in address is returned until a non-empty one has been stored.
			return pref.getString("server_domain" ,"http://203.0.113.10:8080/Sys_Module_Web");
		}
		/**
		 * 保存当前服务器的地址
		 * @param context
		 * @return
		 */
		public static boolean putAppServerAddress(Context context ,String serverAddr) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			// A null or empty address is ignored, but commit() still runs, so the call can return
			// true while the previous address is kept.
			if(serverAddr != null && !serverAddr.equals("")) {
				editor.putString("server_domain", serverAddr);
			}
			return editor.commit();
		}

		/**
		 * 获取咨询组织ID，如果不存在该ID，默认"bmt4consult"
		 * @param context
		 * @return
		 */
		public static String getAppConsultGroupID(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			return pref.getString("app_consult_group_id", "bmt4consult");
		}
		/**
		 * 保存咨询组织ID
		 * @param context
		 * @return
		 */
		public static boolean putAppConsultGroupID(Context context ,String id) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			// Same rule as the server address: a null or empty ID leaves the stored one unchanged,
			// yet the call still reports the commit result.
			if(id != null && !id.equals("")) {
				editor.putString("app_consult_group_id", id);
			}
			return editor.commit();
		}

		/**
		 * 获取投诉组织ID，如果不存在该ID，默认"bmt4complain"
		 * @param context
		 * @return
		 */
		public static String getAppComplainGroupID(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			return pref.getString("app_complain_group_id", "bmt4complain");
		}
		/**
		 * 保存投诉组织ID
		 * @param context
		 * @return
		 */
		public static boolean putAppComplainGroupID(Context context ,String id) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			if(id != null && !id.equals("")) {
				editor.putString("app_complain_group_id", id);
			}
			return editor.commit();
		}

		/**
		 * 获取选择的服务器名称
		 * @param context
		 * @return
		 */
		public static String getAppSelectedServerName(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			// Returns the default label until a non-empty name has been saved.
			return pref.getString("app_selected_server_name", "选择");
		}
		/**
		 * 保存选择的服务器名称
		 * @param context
		 * @return
		 */
		public static boolean putAppSelectedServerName(Context context ,String name) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			if(name != null && !name.equals("")) {
				editor.putString("app_selected_server_name", name);
			}
			return editor.commit();
		}

	}

	public static class CONSULT {
		/**
		 * 获取咨询是否已经填写个人信息标记
		 * @param context
		 * @return
		 */
		public static boolean getConsultDetailInputStatus(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			// Defaults to false until putConsultDetailInputStatus is called; nothing in this class
			// clears it.
			return pref.getBoolean(AppConstants.CONSULT_DETAIL_INPUT_STATUS, false);
		}
		/**
		 * 保存咨询个人信息已经填写的标记
		 * @param context
		 * @return
		 */
		public static boolean putConsultDetailInputStatus(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(AppConstants.CONSULT_DETAIL_INPUT_STATUS, true);
			return editor.commit();
		}


		/**
		 * 获取保存的咨询姓名
		 * @param context
		 * @return
		 */
		public static String getConsultUsername(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			return pref.getString(AppConstants.CONSULT_DETAIL_USERNAME, "");
		}
		/**
		 * 保存咨询用户的姓名
		 * @param context
		 * @return
		 */
		public static boolean putConsultUsername(Context context,String username) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			// Unlike the APP setters, there is no null or empty check here, so an empty string
			// overwrites the saved value.
			editor.putString(AppConstants.CONSULT_DETAIL_USERNAME, username);
			return editor.commit();
		}



		/**
		 * 获取保存的咨询电话
		 * @param context
		 * @return
		 */
		public static String getConsultPhone(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			return pref.getString(AppConstants.CONSULT_DETAIL_PHONE, "");
		}
		/**
		 * 保存咨询用户的电话
		 * @param context
		 * @return
		 */
		public static boolean putConsultPhone(Context context,String username) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(AppConstants.CONSULT_DETAIL_PHONE, username);
			return editor.commit();
		}

		/**
		 * 获取保存的咨询性别
		 * @param context
		 * @return
		 */
		public static boolean getConsultGender(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			return pref.getBoolean(AppConstants.CONSULT_DETAIL_GENDER, false);
		}
		/**
		 * 保存咨询用户的性别
		 * @param context
		 * @return
		 */
		public static boolean putConsultGender(Context context,boolean gender) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(AppConstants.CONSULT_DETAIL_GENDER, gender);
			return editor.commit();
		}

	}

	public static class MESSAGE {

		/**
		 * 根据moduleID获取消息列表(如果没有得到key,则返回的是一个空列表)
		 * @param context
		 * @param moduleID
		 * @return
		 */
		public static List<TMessage> getMessageListByModuleID(Context context ,long moduleID) {
			List<TMessage> list;
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			// The key is the prefix with the decimal module ID appended, e.g. module 42 reads
			// "<prefix>42", so each module keeps its own list.
			String json = pref.getString(AppConstants.MESSAGE_MODULE_ID + moduleID, "");
			// An absent key yields a new empty LinkedList, so callers can insert into the result
			// without a null check.
			if(!json.equals("")) {
				Gson gson = new Gson();
				list = gson.fromJson(json, new TypeToken<LinkedList<TMessage>>(){}.getType());
			} else {
				list = new LinkedList<TMessage>();
			}
			return list;
		}
		/**
		 * 保存一个messageModuleID及其相关消息列表
		 * @param context
		 * @param moduleID
		 * @param list
		 * @return
		 */
		public static boolean putMessageListByModuleID(Context context ,long moduleID ,List<TMessage> list) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			Gson gson = new Gson();
			// A null list serializes to "null", which Gson reads back as null rather than an empty
			// list, so later reads and head inserts for this module would get null.
			String json = gson.toJson(list ,new TypeToken<LinkedList<TMessage>>(){}.getType());
			editor.putString(AppConstants.MESSAGE_MODULE_ID + moduleID, json);
			return editor.commit();
		}
		/**
		 * 在moduleID的消息列表头部增量添加一条消息
		 * @param context
		 * @param moduleID
		 * @param entity 传递的实体
		 * @return
		 */
		public static boolean putOneMessageByMessageModuleID(Context context ,long moduleID
				,TMessage entity) {
			// Reads the whole list, inserts at index 0 and rewrites it, so the newest message is
			// always first and each call costs the full list length.
			List<TMessage> list = getMessageListByModuleID(context, moduleID);
			list.add(0 ,entity);
			return putMessageListByModuleID(context, moduleID, list);
		}




		/**
		 * 获取用以查找的消息列表(如果没有记录,则返回的是一个空列表)
		 * @param context
		 * @return
		 */
		public static List<TMessage> getMessageListForSearch(Context context) {
			List<TMessage> list;
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			String json = pref.getString(AppConstants.MESSAGE_FORSEARCH, "");
			if(!json.equals("")) {
				Gson gson = new Gson();
				list = gson.fromJson(json, new TypeToken<LinkedList<TMessage>>(){}.getType());
			} else {
				list = new LinkedList<TMessage>();
			}
			return list;
		}
		/**
		 * 保存用以查找的消息列表
		 * @param context
		 * @param list
		 * @return
		 */
		public static boolean putMessageListForSearch(Context context ,List<TMessage> list) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			Gson gson = new Gson();
			String json = gson.toJson(list ,new TypeToken<LinkedList<TMessage>>(){}.getType());
			editor.putString(AppConstants.MESSAGE_FORSEARCH, json);
			return editor.commit();
		}
		/**
		 * 在查找列表头部增量添加一条消息
		 * @param context
		 * @param entity 传递的实体
		 * @return
		 */
		public static boolean putOneMessageForSearch(Context context
				,TMessage entity) {
			List<TMessage> list = getMessageListForSearch(context);
			list.add(0 ,entity);
			return putMessageListForSearch(context, list);
		}
		/**
		 * 清空moduleID的消息列表，并从查找列表中移除这些消息
		 * @param context
		 * @param moduleID
		 */
		public static boolean clearMessageList(Context context ,long moduleID) {
			// Removal uses List.remove(Object), which drops the first element that TMessage.equals
			// matches, so matching depends on that equals.
			List<TMessage> listForSearch = getMessageListForSearch(context);
			List<TMessage> listByModuleID = null;
			// When the search list is empty the module list is not read but is still written back
			// empty.
			if(listForSearch.size() > 0) {
				listByModuleID = getMessageListByModuleID(context, moduleID);
				if(listByModuleID.size() > 0) {
					for(TMessage entity : listByModuleID) {
						listForSearch.remove(entity);
					}
					listByModuleID = new LinkedList<TMessage>();
				}
			} else {
				listByModuleID = new LinkedList<TMessage>();
			}
			// The && short-circuits: if the search list commit fails, the module list is left as
			// it was.
			return putMessageListForSearch(context, listForSearch)
					&& putMessageListByModuleID(context, moduleID, listByModuleID);
		}




		/**
		 * 根据moduleID自增未读消息记录
		 * @param context
		 * @param moduleID
		 * @return
		 */
		public static boolean counterSelfAddByMessageModuleID(Context context ,long moduleID) {
			// Only the per-module counter moves; the global total is kept separately through
			// counterSelfAdd, so callers must bump both.
			int i = getUnreadCounterByModuleID(context, moduleID);
			i++;
			return putMessageModuleCounterByModuleID(context, moduleID, i);
		}
		/**
		 * 保存未读消息数
		 * @param context
		 * @param moduleID
		 * @param count
		 * @return
		 */
		public static boolean putMessageModuleCounterByModuleID(Context context ,long moduleID
				,int count) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			// Any int is stored as given; passing 0 resets the module's unread count.
			editor.putInt(AppConstants.MESSAGE_MODULE_ID_COUNTER + moduleID, count);
			return editor.commit();
		}
		/**
		 * 根据moduleID获取未读消息数(没有记录时返回0)
		 * @param context
		 * @param moduleID
		 * @return
		 */
		public static int getUnreadCounterByModuleID(Context context ,long moduleID) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			return pref.getInt(AppConstants.MESSAGE_MODULE_ID_COUNTER + moduleID ,0);
		}
		
		
		
		


		/**
		 * 自增未读消息记录
		 * @param context
		 * @return
		 */
		public static boolean counterSelfAdd(Context context) {
			// Read, increment and write are separate steps, so two overlapping calls can both read
			// the same value and count once.
			int i = getUnreadCounter(context);
			i++;
			return putMessageModuleCounter(context, i);
		}
		/**
		 * 保存未读消息总数
		 * @param context
		 * @param count
		 * @return
		 */
		public static boolean putMessageModuleCounter(Context context ,int count) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			// A decimal module ID can never spell "GlobalALL", so the total never collides with a
			// per-module counter key.
			editor.putInt(AppConstants.MESSAGE_MODULE_ID_COUNTER + "GlobalALL", count);
			return editor.commit();
		}
		/**
		 * 获取未读消息总数(没有记录时返回0)
		 * @param context
		 * @return
		 */
		public static int getUnreadCounter(Context context) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			return pref.getInt(AppConstants.MESSAGE_MODULE_ID_COUNTER + "GlobalALL" ,0);
		}

	}

	/**
	 * The enabled and disabled lists are stored under separate keys; nothing here keeps a module
	 * from appearing in both or in neither.
	 */
	public static class NEWS {
		/**
		 * 获取禁用的模块列表
		 * @param context
		 * @return
		 */
		public static List<TNewsModule> getNewsDisableModuleList(Context context) {
			List<TNewsModule> list;
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			String json = pref.getString(AppConstants.NEWS_MODULE_DISABLE_LIST, "");
			// An absent key yields an empty list, not null, so a fresh install shows no disabled
			// modules.
			if(!json.equals("")) {
				Gson gson = new Gson();
				list = gson.fromJson(json, new TypeToken<LinkedList<TNewsModule>>(){}.getType());
			} else {
				list = new LinkedList<TNewsModule>();
			}
			return list;
		}
		/**
		 * 获取启用的模块列表
		 * @param context
		 * @return
		 */
		public static List<TNewsModule> getNewsEnableModuleList(Context context) {
			List<TNewsModule> list;
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			String json = pref.getString(AppConstants.NEWS_MODULE_ENABLE_LIST, "");
			if(!json.equals("")) {
				Gson gson = new Gson();
				list = gson.fromJson(json, new TypeToken<LinkedList<TNewsModule>>(){}.getType());
			} else {
				list = new LinkedList<TNewsModule>();
			}
			return list;
		}
		/**
		 * 保存禁用的模块列表
		 * @param context
		 * @param list
		 * @return
		 */
		public static boolean putNewsDisableModuleList(Context context, List<TNewsModule> list) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			Gson gson = new Gson();
			String json = gson.toJson(list ,new TypeToken<LinkedList<TNewsModule>>(){}.getType());
			editor.putString(AppConstants.NEWS_MODULE_DISABLE_LIST, json);
			return editor.commit();
		}
		/**
		 * 保存启用的模块列表
		 * @param context
		 * @param list
		 * @return
		 */
		public static boolean putNewsEnableModuleList(Context context, List<TNewsModule> list) {
			SharedPreferences pref = context.getSharedPreferences(
					"app_bianmintong", Context.MODE_APPEND);
			SharedPreferences.Editor editor = pref.edit();
			Gson gson = new Gson();
			String json = gson.toJson(list ,new TypeToken<LinkedList<TNewsModule>>(){}.getType());
			editor.putString(AppConstants.NEWS_MODULE_ENABLE_LIST, json);
			return editor.commit();
		}
	}

}
