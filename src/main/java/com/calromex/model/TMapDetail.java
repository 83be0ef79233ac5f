package com.calromex.model;

/**
 * 地点详细信息. The map key and the beacon's serial number select its deployed floor picture.
 */
public class TMapDetail {

	/** 名称 */
	public String mapdetailTitle;
	/** 地址 */
	public String mapdetailAddress;
	/** 电话 */
	public String mapdetailPhone;
	/** 网址 */
	public String mapdetailLink;
	/** 图标的相对地址 */
	public String mapdetailIconUrl;
	/** 介绍 */
	public String mapdetailDescription;
	/** 平面图标识 */
	public String mapdetailMapKey;
	/** 所在位置的信标序列号 */
	public String mapdetailMidarelSN;
}
