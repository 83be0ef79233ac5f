/*
 * A Serializable news category whose identity is its id alone, so a category from the cache and
 * one from the server match whenever their ids agree.
 */
package com.calromex.model;

import java.io.Serializable;

/**
 * 新闻分类. Two modules are equal when their ids are, so cached lists match the server's list.
 */
public class TNewsModule implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 分类ID */
	public long id;
	/** 分类名称 */
	public String moduleName;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TNewsModule)) {
			return false;
		}
		return id == ((TNewsModule) o).id;
	}

	@Override
	public int hashCode() {
		// Uses the same long-to-int fold as Long.hashCode, keeping hashCode consistent with
		// equals.
		return (int) (id ^ (id >>> 32));
	}
}
