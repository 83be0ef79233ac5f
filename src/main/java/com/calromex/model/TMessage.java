/*
 * A Serializable message whose identity is its id. Equal ids make equal messages, so copies
 * fetched at different times count as one in lists and sets.
 */
package com.calromex.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 信标推送的消息. Two messages are equal when their ids are, so a cached copy can be removed
 * from the search list.
 */
public class TMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 消息ID */
	public long id;
	/** 标题 */
	public String messageTitle;
	/** 内容 */
	public String messageContent;
	/** 消息页面的完整地址 */
	public String messageUrl;
	/** 时间 */
	public Date messageTime;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TMessage)) {
			return false;
		}
		return id == ((TMessage) o).id;
	}

	@Override
	public int hashCode() {
		// Folds the long id into an int with the same formula as Long.hashCode, so equal ids
		// always hash equally.
		return (int) (id ^ (id >>> 32));
	}
}
