/* Stand-in for the map SDK's renderer (com.amap.api.maps2d): makes marker icons. */
package com.amap.api.maps2d.model;

/**
 * Makes marker icons.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** The default pin in the given hue (degrees, wrapped into 0..360). */
	public static BitmapDescriptor defaultMarker(float hue) {
		float h = hue % 360f;
		if (h < 0) {
			h += 360f;
		}
		return new BitmapDescriptor(h);
	}
}
