package com.calromex.network;

import android.os.Handler;

import com.calromex.activity.MessageActivity;
import com.calromex.model.TMessageModule;

/**
 * 获取信标对应的消息模块(信标离开时). Posts
 * MessageActivity.REMOVE_MESSAGE_MODULE_BY_MIDAREL_SN_SUCCESS with the module; posts nothing
 * when the beacon has no module or the fetch fails.
 */
public class GetMessageModuleRemoveThread extends Thread {

	private final Handler handler;
	private final String sn;

	/**
	 * @param sn 信标序列号
	 */
	public GetMessageModuleRemoveThread(Handler handler, String sn) {
		this.handler = handler;
		this.sn = sn;
	}

	@Override
	public void run() {
		try {
			TMessageModule module = HttpJson.get("api/message/module?sn=" + HttpJson.encode(sn),
					TMessageModule.class);
			if (module != null) {
				handler.obtainMessage(MessageActivity.REMOVE_MESSAGE_MODULE_BY_MIDAREL_SN_SUCCESS, module).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
