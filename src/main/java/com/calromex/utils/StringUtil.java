package com.calromex.utils;

public final class StringUtil {

	/**
	 * 判断是否为空
	 * 
	 * @param value
	 * @return 如果为空或者等于 null 则返回 true否则如果有值则返回false
	 */
	public static boolean stringIsNull(String value) {
		// True for null, empty or whitespace-only input, e.g. "  ".
		if (value == null || value.isEmpty() || value.length() <= 0
				|| value.equals("") || value.trim().equals("")) {
			return true;
		}

		return false;
	}

}
