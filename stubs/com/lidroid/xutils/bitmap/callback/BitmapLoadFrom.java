// Stands in for the xUtils image loader's record of where a loaded image came from.
package com.lidroid.xutils.bitmap.callback;

/**
 * xUtils also lists MEMORY_CACHE and DISK_CACHE.
 */
public enum BitmapLoadFrom {
	URI
}
