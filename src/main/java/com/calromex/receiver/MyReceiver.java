/*
 * Handles JPush broadcasts by parsing the push extras JSON into a string map once, then branching
 * on the intent action. While IndexActivity is in the foreground, custom messages are sent again
 * as an in-app broadcast. Received notifications become TMessage objects that are cached under
 * each listed module, and their counters are raised. Opening a notification starts the detail
 * screen for the message. getMessageFromJSON builds the TMessage for the last two paths from the
 * extras map and the notification alert text.
 */
package com.calromex.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calromex.AppCache;
import com.calromex.AppConstants;
import com.calromex.activity.IndexActivity;
import com.calromex.activity.MessageActivity;
import com.calromex.activity.NewsOrMessageDetailActivity;
import com.calromex.model.TMessage;
import com.calromex.utils.JPushExampleUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// 获取推送消息中带的额外的json数据
		String jsonExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Gson gson = new Gson();
		// Gson returns null for a null extras string, so datas may be null; both paths that read
		// it check for that first.
		Map<String, String> datas = gson.fromJson(jsonExtra,
				new TypeToken<Map<String, String>>() {
				}.getType());

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			saveMessageToCache(context, datas, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			// messageModuleId is a JSON array held inside a string, e.g. "[\"3\",\"7\"]", and each
			// element must parse as a long. Missing extras or a missing key open nothing.
			String messageModuleId = datas == null ? null : datas.get("messageModuleId");
			List<String> moduleArray = gson.fromJson(messageModuleId,
					new TypeToken<List<String>>() {
					}.getType());

			if (moduleArray != null && moduleArray.size() > 0) {
				// Only the first module id is read on this path; any further ids are ignored.
				long moduleId = Long.parseLong(moduleArray.get(0));
				TMessage message = getMessageFromJSON(datas, moduleId, bundle);
				Intent intentDetail = new Intent(context,
						NewsOrMessageDetailActivity.class);
				Bundle b = new Bundle();
				b.putInt("flag", NewsOrMessageDetailActivity.FLAG_MESSAGE);
				b.putSerializable("message", message);
				intentDetail.putExtras(b);
				// NEW_TASK is required because a receiver's Context is not an Activity; CLEAR_TOP
				// finishes any activities above an existing detail screen in its task.
				intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intentDetail);
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {

		}
	}

	// 应用在前台时，将自定义消息以广播转发
	private void processCustomMessage(Context context, Bundle bundle) {
		// Custom messages that arrive while IndexActivity is not in the foreground are dropped
		// here.
		if (IndexActivity.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			// This is the action JPushReceiver checks for, which shows the broadcast as a toast.
			Intent msgIntent = new Intent(MessageActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra("message", message);
			if (!JPushExampleUtil.isEmpty(extras)) {
				// Extras are attached only if they parse as a non-empty JSON object; a parse
				// failure is swallowed and the message is still broadcast without them.
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (extraJson != null && extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {

				}

			}
			context.sendBroadcast(msgIntent);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private TMessage getMessageFromJSON(Map<String, String> datas,
			long moduleId, Bundle bundle) {
		TMessage message = new TMessage();
		message.messageUrl = datas.get("messageUrl");
		// messageId must be present and numeric, or Long.parseLong throws.
		message.id = Long.parseLong(datas.get("messageId"));

		// An empty URL falls back to the detail API plus the id, e.g. id 42 gives
		// API_GET_MESSAGE_DETAIL + "42".
		if (message.messageUrl.equals("")) {
			message.messageUrl = AppConstants.API_GET_MESSAGE_DETAIL
					+ message.id;
		}

		message.messageTitle = datas.get("messageTitle");

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The time must match yyyy-MM-dd HH:mm:ss; on a ParseException messageTime stays unset
			// and the message is still returned.
			Date date = dateFormat.parse(datas.get("messageTime"));
			message.messageTime = date;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.v("MyReceiver", "Alert: " + bundle.getString(JPushInterface.EXTRA_ALERT));
		// The body comes from the notification's alert text, not from the extras map.
		message.messageContent = bundle.getString(JPushInterface.EXTRA_ALERT);
		return message;
	}

	private void saveMessageToCache(Context context,
			Map<String, String> datas, Bundle bundle) {
		Gson gson = new Gson();
		// Missing extras or a missing key cache nothing.
		String messageModuleId = datas == null ? null : datas.get("messageModuleId");
		List<String> moduleArray = gson.fromJson(messageModuleId,
				new TypeToken<List<String>>() {
				}.getType());

		if (moduleArray != null && moduleArray.size() > 0) {
			// Each listed module gets its own cached entry, search entry and module counter
			// increment.
			for (String s : moduleArray) {
				long moduleId = Long.parseLong(s);
				TMessage message = getMessageFromJSON(datas, moduleId, bundle);
				AppCache.MESSAGE.putOneMessageByMessageModuleID(context,
						moduleId, message);
				AppCache.MESSAGE.putOneMessageForSearch(context, message);
				AppCache.MESSAGE
						.counterSelfAddByMessageModuleID(context, moduleId);
			}

			// The overall counter rises once per notification, not per module: with ["3","7"]
			// modules 3 and 7 each gain one and the total gains one.
			AppCache.MESSAGE.counterSelfAdd(context);
		}
	}

}
