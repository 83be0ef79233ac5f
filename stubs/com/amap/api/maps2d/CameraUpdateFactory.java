/* Stand-in for the map SDK's renderer (com.amap.api.maps2d): makes camera moves. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLngBounds;

/**
 * Makes camera moves.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** A move that fits the bounds in the view, leaving padding pixels on each side. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		if (bounds == null) {
			throw new IllegalArgumentException("bounds == null");
		}
		return new CameraUpdate(bounds, padding);
	}
}
