/* Stand-in for the map SDK's geocoding service (com.amap.api.services): a geocoding result. */
package com.amap.api.services.geocoder;

import java.util.List;

/**
 * The query and the places found for it (possibly none).
 */
public class GeocodeResult {
	private final GeocodeQuery query;
	private final List<GeocodeAddress> addressList;

	public GeocodeResult(GeocodeQuery query, List<GeocodeAddress> addressList) {
		this.query = query;
		this.addressList = addressList;
	}

	public GeocodeQuery getGeocodeQuery() {
		return query;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addressList;
	}
}
