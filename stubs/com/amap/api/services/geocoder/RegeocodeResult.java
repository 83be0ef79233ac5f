/* Stand-in for the map SDK's geocoding service (com.amap.api.services): a reverse-geocoding result. */
package com.amap.api.services.geocoder;

/**
 * The address found for a query's point.
 */
public class RegeocodeResult {
	private final RegeocodeAddress address;

	public RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
