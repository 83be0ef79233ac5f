/* Stand-in for the map SDK's geocoding service (com.amap.api.services): a geographic point. */
package com.amap.api.services.core;

/**
 * A point given to or answered by the geocoder, in degrees.
 */
public class LatLonPoint {
	private double latitude;
	private double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
