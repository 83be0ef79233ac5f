/* Stand-in for the map SDK's renderer (com.amap.api.maps2d): a marker placed on the map. */
package com.amap.api.maps2d.model;

/**
 * A marker on the map, made by AMap.addMarker from its options.
 */
public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}
}
