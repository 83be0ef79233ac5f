/* Stand-in for the map SDK's renderer (com.amap.api.maps2d): the map controller. */
package com.amap.api.maps2d;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map behind a MapView: keeps the markers added and the camera's bounds, and tells the
 * map-loaded listener once the view has shown the map. Its other listeners are ignored.
 */
public final class AMap {

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final View view;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMapLoadedListener mapLoadedListener;
	private LatLngBounds cameraBounds;
	private int cameraPadding;
	private boolean loaded;
	private boolean loadedTold;

	AMap(View view) {
		this.view = view;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
		if (loaded && !loadedTold && listener != null) {
			// Set after the map had loaded: tell it once, from the main loop.
			mainHandler.post(new Runnable() {
				public void run() {
					tellLoaded();
				}
			});
		}
	}

	/**
	 * Empty here, as are the next three setters, so marker taps, info-window clicks, drags and the
	 * info-window adapter never reach app code; the map SDK calls them.
	 */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
	}

	/** Places a marker and returns it; it stays in getMapScreenMarkers(). */
	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.postInvalidate();
		return marker;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMapScreenMarkers() {
		// Returns every marker added, wherever it lies, unlike the map SDK, which returns only the
		// markers inside the visible screen area.
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	public void moveCamera(CameraUpdate update) {
		cameraBounds = update.bounds;
		cameraPadding = update.padding;
		view.postInvalidate();
	}

	/** The bounds the camera last fitted, or null before any move. */
	public LatLngBounds getCameraBounds() {
		return cameraBounds;
	}

	/** The padding in pixels of the last camera move. */
	public int getCameraPadding() {
		return cameraPadding;
	}

	/** Called by the MapView once its map has been shown. */
	void onLoaded() {
		loaded = true;
		tellLoaded();
	}

	private void tellLoaded() {
		if (!loadedTold && mapLoadedListener != null) {
			loadedTold = true;
			mapLoadedListener.onMapLoaded();
		}
	}

	boolean isLoaded() {
		return loaded;
	}
}
