/* Stand-in for the map SDK's renderer (com.amap.api.maps2d): the view that shows a map. */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;

/**
 * A plain view showing its AMap: a blank sheet with each marker drawn as a dot inside the camera's
 * bounds. The map counts as loaded a short while (the time tiles would take) after the view is
 * first attached to a window, and then tells the map-loaded listener once.
 */
public class MapView extends View {
	/** Time the map takes to load once shown, in milliseconds. */
	static final long LOAD_DELAY_MS = 500;
	private static final String STATE_BOUNDS = "com.amap.api.maps2d.MapView.bounds";
	private static final String STATE_PADDING = "com.amap.api.maps2d.MapView.padding";

	private final AMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean resumed;
	private boolean destroyed;
	private final Runnable loadTask = new Runnable() {
		public void run() {
			if (!destroyed && !map.isLoaded()) {
				map.onLoaded();
			}
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_BOUNDS)) {
			double[] b = savedInstanceState.getDoubleArray(STATE_BOUNDS);
			LatLngBounds bounds = new LatLngBounds(new LatLng(b[0], b[1]), new LatLng(b[2], b[3]));
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, savedInstanceState.getInt(STATE_PADDING)));
		}
	}

	public void onResume() {
		resumed = true;
		invalidate();
	}

	public void onPause() {
		resumed = false;
	}

	public void onSaveInstanceState(Bundle outState) {
		LatLngBounds bounds = map.getCameraBounds();
		if (outState != null && bounds != null) {
			outState.putDoubleArray(STATE_BOUNDS, new double[] { bounds.southwest.latitude,
					bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude });
			outState.putInt(STATE_PADDING, map.getCameraPadding());
		}
	}

	public void onDestroy() {
		destroyed = true;
		removeCallbacks(loadTask);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!destroyed && !map.isLoaded()) {
			removeCallbacks(loadTask);
			postDelayed(loadTask, LOAD_DELAY_MS);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(loadTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(242, 239, 233));
		LatLngBounds bounds = map.getCameraBounds();
		if (bounds == null || !resumed) {
			return;
		}
		int pad = map.getCameraPadding();
		float w = getWidth() - 2 * pad;
		float h = getHeight() - 2 * pad;
		double dLat = bounds.northeast.latitude - bounds.southwest.latitude;
		double dLon = bounds.northeast.longitude - bounds.southwest.longitude;
		for (Marker m : map.getMapScreenMarkers()) {
			LatLng p = m.getPosition();
			if (p == null) {
				continue;
			}
			float x = pad + (dLon == 0 ? w / 2 : (float) ((p.longitude - bounds.southwest.longitude) / dLon * w));
			float y = pad + (dLat == 0 ? h / 2 : (float) ((bounds.northeast.latitude - p.latitude) / dLat * h));
			paint.setColor(Color.HSVToColor(new float[] { m.getIcon().getHue(), 0.9f, 0.9f }));
			canvas.drawCircle(x, y, 8, paint);
		}
	}
}
