package com.calromex.model;

import android.view.View;

/**
 * 首页功能格子: icon, title and what a tap does.
 */
public class TFunction {

	/** 图标资源ID */
	public int iconResId;
	/** 功能名称 */
	public String title;
	/** 排序值 */
	public int sort;
	/** 点击事件 */
	public View.OnClickListener listener;
}
