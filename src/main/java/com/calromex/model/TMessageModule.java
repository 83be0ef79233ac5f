/*
 * A Serializable holder for one beacon's message module. The module id travels as arg1 with
 * GetMessageDetailJsonThread's result. The on-new and on-gone message ids decide which message is
 * fetched when the beacon appears or leaves, and 0 means there is nothing to fetch.
 */
package com.calromex.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息模块: the message source bound to one beacon. The server gives the ids and the beacon's
 * serial number; content, time and unread count are filled from the local cache.
 */
public class TMessageModule implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 模块ID */
	public long id;
	/** 模块标题 */
	public String moduleTitle;
	/** 绑定的信标序列号 */
	public String moduleMidarelSN;
	/** 图标的相对地址 */
	public String moduleIconUrl;
	/** 最新一条消息的摘要 */
	public String moduleContent;
	/** 最新一条消息的时间 */
	public Date moduleTime;
	/** 未读消息数 */
	public int moduleUnreadCount;
	/** 进入信标范围时推送的消息ID(0表示没有) */
	public long moduleOnNewMessageId;
	/** 离开信标范围时推送的消息ID(0表示没有) */
	public long moduleOnGoneMessageId;
}
