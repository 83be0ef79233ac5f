/* Stand-in for the map SDK's geocoding service (com.amap.api.services): one geocoding answer. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * A place found for a name: its point and its formatted address.
 */
public class GeocodeAddress {
	private final LatLonPoint latLonPoint;
	private final String formatAddress;

	public GeocodeAddress(LatLonPoint latLonPoint, String formatAddress) {
		this.latLonPoint = latLonPoint;
		this.formatAddress = formatAddress;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
