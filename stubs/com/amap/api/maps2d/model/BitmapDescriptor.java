/* Stand-in for the map SDK's renderer (com.amap.api.maps2d): a marker's icon. */
package com.amap.api.maps2d.model;

/**
 * A marker icon: here the default pin, drawn in the colour of its hue.
 */
public final class BitmapDescriptor {
	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	/** Hue of the pin, 0 to 360 degrees. */
	public float getHue() {
		return hue;
	}
}
