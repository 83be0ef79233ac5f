/* Stand-in for the map SDK's renderer (com.amap.api.maps2d): a geographic point. */
package com.amap.api.maps2d.model;

/**
 * A point on the map, in degrees.
 */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
