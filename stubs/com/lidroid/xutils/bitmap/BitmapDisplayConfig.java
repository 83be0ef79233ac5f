// Stands in for the xUtils image loader's display settings: the drawables shown while an image
// loads and when it fails to load.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * The xUtils config also carries the maximum size, animation and decoding options. This stub holds
 * only the two drawables.
 */
public class BitmapDisplayConfig {

	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}
}
