package com.calromex.model;

/**
 * 信标部署平面图: the picture's full address, the plan's size in its own units and the beacon's
 * position in those units.
 */
public class TMidarelDeployedImage {

	/** 平面图的完整地址 */
	public String deployedImageUrl;
	/** 平面图宽度(平面图单位) */
	public float scaleX;
	/** 平面图高度(平面图单位) */
	public float scaleY;
	/** 信标横坐标(平面图单位) */
	public float midarelPosX;
	/** 信标纵坐标(平面图单位) */
	public float midarelPosY;
}
