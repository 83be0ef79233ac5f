/* Stand-in for the map SDK's geocoding service (com.amap.api.services): a reverse-geocoding result. */
package com.amap.api.services.geocoder;

/**
 * The query and the address found for its point.
 */
public class RegeocodeResult {
	private final RegeocodeQuery query;
	private final RegeocodeAddress address;

	public RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		this.query = query;
		this.address = address;
	}

	public RegeocodeQuery getRegeocodeQuery() {
		return query;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
