/*
 * A field-only banner holder. It is Serializable so an advert can be passed between screens inside
 * an Intent or Bundle.
 */
package com.calromex.model;

import java.io.Serializable;

/**
 * 首页轮播广告. The image path and the link are relative to the server base path unless the
 * link starts with "http".
 */
public class TAdvert implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 广告标题 */
	public String advTitle;
	/** 广告图片的相对地址 */
	public String advImgUrl;
	/** 广告页面的地址(相对或完整) */
	public String advLink;
}
