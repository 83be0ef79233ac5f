// Stand-in for the share SDK's single-sign-on handler: one platform's sign-in, known by the
// request code of its sign-in screen.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/**
	 * Registers this handler with the shared configuration.
	 */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/**
	 * Takes the result of this handler's sign-in screen. Sign-in here completes without leaving
	 * the app, so no result is ever pending and there is nothing to finish.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
