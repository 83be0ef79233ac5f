/*
 * Copies the latitude and longitude of a geocoder point into a new map point, and passes null
 * through unchanged.
 */
package com.calromex.utils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * Conversions between the geocoder's points and the map's points.
 */
public class AMapUtil {

	/** The map point of a geocoder point, or null for null. */
	public static LatLng convertToLatLng(LatLonPoint point) {
		if (point == null) {
			return null;
		}
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
