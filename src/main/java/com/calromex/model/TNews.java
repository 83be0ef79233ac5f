/*
 * Serializable, so a news item can be passed to other screens. Unlike TNewsModule, it does not
 * override equals, so two copies with the same id are different objects to collections.
 */
package com.calromex.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 新闻. newsUrl is the full address of its page; newsPictureUrl is relative to the server base
 * path.
 */
public class TNews implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 新闻ID */
	public long id;
	/** 标题 */
	public String newsTitle;
	/** 摘要内容 */
	public String newsContent;
	/** 发布时间 */
	public Date newsTime;
	/** 图片的相对地址 */
	public String newsPictureUrl;
	/** 新闻页面的完整地址 */
	public String newsUrl;
}
