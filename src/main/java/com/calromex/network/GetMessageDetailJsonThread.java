/*
 * Fetches one message by id for a message module. The result is posted under a code that depends
 * on whether it was the module's on-new or on-gone message, so the receiver knows which beacon
 * event the reply answers.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.MessageActivity;
import com.calromex.model.TMessage;

/**
 * 获取一条消息. Posts MessageActivity.GET_MESSAGE_MODULE_ON_NEW_MESSAGE_SUCCESS (isNew) or
 * GET_MESSAGE_MODULE_ON_GONE_MESSAGE_SUCCESS with the message (null on failure) and the module
 * id in arg1, which MessageActivity reads as an int.
 */
public class GetMessageDetailJsonThread extends Thread {

	private final Handler handler;
	private final long messageId;
	private final boolean isNew;
	private final long moduleId;

	/**
	 * @param isNew true for the module's on-new message, false for its on-gone message
	 * @param moduleId 消息所属模块的ID
	 */
	public GetMessageDetailJsonThread(Handler handler, long messageId, boolean isNew, long moduleId) {
		this.handler = handler;
		this.messageId = messageId;
		this.isNew = isNew;
		this.moduleId = moduleId;
	}

	@Override
	public void run() {
		TMessage message = null;
		try {
			message = HttpJson.get("api/message/detail?id=" + messageId, TMessage.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The code is chosen after the fetch and does not depend on whether the fetch succeeded.
		// Only obj being null marks a failure.
		int what = isNew ? MessageActivity.GET_MESSAGE_MODULE_ON_NEW_MESSAGE_SUCCESS
				: MessageActivity.GET_MESSAGE_MODULE_ON_GONE_MESSAGE_SUCCESS;
		// arg2 is unused and set to 0. The (int) cast keeps only the low 32 bits of moduleId, so
		// the id comes back unchanged only while it fits in an int.
		handler.obtainMessage(what, (int) moduleId, 0, message).sendToTarget();
	}
}
