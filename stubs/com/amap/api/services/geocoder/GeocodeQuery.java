/* Stand-in for the map SDK's geocoding service (com.amap.api.services): a name to look up. */
package com.amap.api.services.geocoder;

/**
 * A place name to geocode, optionally limited to a city ("" for anywhere).
 */
public class GeocodeQuery {
	private final String locationName;
	private final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}

	public String getLocationName() {
		return locationName;
	}

	public String getCity() {
		return city;
	}
}
