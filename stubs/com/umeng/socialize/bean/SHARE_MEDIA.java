// Stand-in for the share SDK's platform list.
package com.umeng.socialize.bean;

/**
 * The SDK lists many more platforms.
 */
public enum SHARE_MEDIA {
	QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
