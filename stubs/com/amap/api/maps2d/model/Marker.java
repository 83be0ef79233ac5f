/* Stand-in for the map SDK's renderer (com.amap.api.maps2d): a marker placed on the map. */
package com.amap.api.maps2d.model;

/**
 * A marker on the map, made by AMap.addMarker from its options.
 */
public final class Marker {
	private final String id;
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.options = options;
	}

	public String getId() {
		return id;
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

	public boolean isDraggable() {
		return options.isDraggable();
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
