/*
 * Converts dp to pixels using the display density of the given context's resources.
 */
package com.calromex.utils;

import android.content.Context;

public final class ViewUtil {

	/**
	 * dp 转换为像素，按屏幕密度换算并四舍五入，例如密度 2.0 时 100dp 为 200px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}
