/* Stand-in for the map SDK's geocoding service (com.amap.api.services): a geocoding result. */
package com.amap.api.services.geocoder;

import java.util.List;

/**
 * The places found for a query (possibly none).
 */
public class GeocodeResult {
	private final List<GeocodeAddress> addressList;

	public GeocodeResult(List<GeocodeAddress> addressList) {
		this.addressList = addressList;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return addressList;
	}
}
