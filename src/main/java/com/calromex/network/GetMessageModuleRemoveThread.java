/*
 * Runs the same beacon-to-module lookup as its parent class but posts the result under the removal
 * code, so the receiver treats it as a beacon leaving.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.MessageActivity;

/**
 * 获取信标对应的消息模块(信标离开时). Posts
 * MessageActivity.REMOVE_MESSAGE_MODULE_BY_MIDAREL_SN_SUCCESS with the module; posts nothing
 * when the beacon has no module or the fetch fails.
 */
public class GetMessageModuleRemoveThread extends GetMessageModuleThread {

	/**
	 * @param sn 信标序列号
	 */
	public GetMessageModuleRemoveThread(Handler handler, String sn) {
		super(handler, sn, MessageActivity.REMOVE_MESSAGE_MODULE_BY_MIDAREL_SN_SUCCESS);
	}
}
