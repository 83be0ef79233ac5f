/* Stand-in for the map SDK's renderer (com.amap.api.maps2d): a change of the camera. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLngBounds;

/**
 * A camera move: show the given bounds with a padding in pixels around them.
 */
public final class CameraUpdate {
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.bounds = bounds;
		this.padding = padding;
	}
}
