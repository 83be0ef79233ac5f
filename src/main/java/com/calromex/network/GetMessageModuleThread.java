/*
 * Looks up the message module bound to a beacon's serial number on a worker thread and posts it
 * under a code fixed at construction. Subclasses choose that code through the protected
 * constructor, and the public one uses the code for a beacon appearing.
 */
package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.MessageActivity;
import com.calromex.model.TMessageModule;

/**
 * 获取信标对应的消息模块(信标出现时). Posts MessageActivity.SET_MESSAGE_MODULE_BY_MIDAREL_SN_SUCCESS
 * with the module; posts nothing when the beacon has no module or the fetch fails.
 */
public class GetMessageModuleThread extends Thread {

	private final Handler handler;
	private final String sn;
	/**
	 * Fixed for each instance. It is the only difference between this lookup and the removal
	 * lookup.
	 */
	private final int what;

	/**
	 * @param sn 信标序列号
	 */
	public GetMessageModuleThread(Handler handler, String sn) {
		this(handler, sn, MessageActivity.SET_MESSAGE_MODULE_BY_MIDAREL_SN_SUCCESS);
	}

	/**
	 * @param what the code the module is posted with
	 */
	protected GetMessageModuleThread(Handler handler, String sn, int what) {
		this.handler = handler;
		this.sn = sn;
		this.what = what;
	}

	@Override
	public void run() {
		try {
			// The serial number is a string, so it is escaped before going into the query.
			TMessageModule module = HttpJson.get("api/message/module?sn=" + HttpJson.encode(sn),
					TMessageModule.class);
			// Unlike the map threads, this posts nothing on a null module or an exception, so the
			// screen gets no reply at all in those cases.
			if (module != null) {
				handler.obtainMessage(what, module).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
