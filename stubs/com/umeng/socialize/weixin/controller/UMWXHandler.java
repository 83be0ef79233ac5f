// Stand-in for the share SDK's WeChat handler; setToCircle is ignored (postShare's platform
// selects Moments or a chat).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(5660);
	}

	public void setToCircle(boolean toCircle) {
	}
}
