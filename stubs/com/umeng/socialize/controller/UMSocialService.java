// Stand-in for the share SDK's share service. Nothing leaves the device: a share is recorded in
// lastPosted and reported as posted (code 200); a sign-in succeeds at once.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.OauthHelper;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

	/**
	 * What one share posted.
	 */
	public static class Posted {
		public final SHARE_MEDIA platform;
		public final String title;
		public final String text;
		public final String targetUrl;
		public final String imageUrl;

		Posted(SHARE_MEDIA platform, String title, String text,
				String targetUrl, UMImage image) {
			this.platform = platform;
			this.title = title;
			this.text = text;
			this.targetUrl = targetUrl;
			this.imageUrl = image == null ? null : image.getUrl();
		}
	}

	/**
	 * The last share posted by any service, or null before the first.
	 */
	public static Posted lastPosted;

	private final String descriptor;
	private final Map<SHARE_MEDIA, BaseShareContent> platformContents = new EnumMap<SHARE_MEDIA, BaseShareContent>(
			SHARE_MEDIA.class);
	private String shareContent;
	private UMImage shareImage;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/**
	 * Content for the content's own platform; it replaces what was set for that platform.
	 */
	public void setShareMedia(BaseShareContent content) {
		platformContents.put(content.getTargetPlatform(), content);
	}

	/**
	 * Text for platforms with no content of their own.
	 */
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	/**
	 * Picture for platforms with no content of their own.
	 */
	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	/**
	 * Here nothing is sent and the share always reports success. The SDK shares through the
	 * platform and passes back its real result code.
	 */
	public void postShare(Context context, SHARE_MEDIA platform,
			SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		BaseShareContent content = platformContents.get(platform);
		if (content != null) {
			lastPosted = new Posted(platform, content.getTitle(),
					content.getShareContent(), content.getTargetUrl(),
					content.getShareImage());
		} else {
			lastPosted = new Posted(platform, null, shareContent, null,
					shareImage);
		}
		Log.d(descriptor, "posted to " + platform + ": " + lastPosted.text);
		listener.onComplete(platform, 200, new SocializeEntity());
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		OauthHelper.setAuthenticated(context, platform);
		Bundle value = new Bundle();
		value.putString("platform", platform.name());
		// The Bundle holds only the platform name here. The SDK passes back the platform's
		// authorization data.
		listener.onComplete(value, platform);
	}
}
