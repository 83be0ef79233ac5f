/*
 * Serializable, so one entry can be handed between the map screens. All fields are public and
 * unchecked, so an id of 0 or a null string passes through as given.
 */
package com.calromex.model;

import java.io.Serializable;

/**
 * 地图目录中的一项. An entry with mapDetailId above zero has a detail page; the others have a
 * level-2 list.
 */
public class TMap implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 目录项ID */
	public long id;
	/** 名称 */
	public String mapTitle;
	/** 图标的相对地址 */
	public String mapIconUrl;
	/** 地址 */
	public String mapAddress;
	/** 详细信息ID(大于0表示有详细页面) */
	public long mapDetailId;
}
