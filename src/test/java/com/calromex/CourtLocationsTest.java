/*
 * Runs LocateActivity against the geocoding and map components and checks the markers it places.
 * Every name in AppConstants.MapMarker.ADDRESS_NAME_LIST is geocoded. Each hit becomes one marker,
 * titled with its short name, with a two-line snippet of address and phone. The camera is then
 * fitted to the markers found.
 */
package com.calromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.calromex.activity.LocateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Court locations: the 法院位置 tile shows the twelve courts as markers and fits the camera to them. */
@RunWith(RobolectricTestRunner.class)
public class CourtLocationsTest {

	@Test
	public void twelveCourtMarkersWithTableTextsAndCameraFitsThem() {
		// As the 法院位置 tile starts it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocateActivity.class)
				.putExtra("moduleTitle", "法院位置");
		LocateActivity activity = Robolectric.buildActivity(LocateActivity.class, intent).setup().get();
		AMap map = ((MapView) activity.findViewById(R.id.view_amap2d_mapview)).getMap();

		// Geocoding, 2 s, reverse geocoding, 2 s, markers; the map loads after 0.5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		// Six seconds exceed the 4.5 s those steps take in total, so all markers exist by now.
		List<Marker> markers = map.getMapScreenMarkers();
		assertEquals(12, markers.size());
		Map<String, String> snippets = new HashMap<String, String>();
		for (Marker m : markers) {
			snippets.put(m.getTitle(), m.getSnippet());
		}
		// Keying the snippets by title and still getting twelve entries shows that every title is
		// distinct.
		assertEquals(12, snippets.size());
		assertEquals("地址：河北省石家庄市裕华路西路65号\n电话：0311-87937000", snippets.get("河北省高院"));
		assertEquals("地址：河北省石家庄市新华区北二环西路191号\n电话：0311-85187100", snippets.get("石家庄中院"));
		assertEquals("地址：河北省承德市开发区迎宾路\n电话：0314-2177257", snippets.get("承德中院 "));
		assertEquals("地址：河北省廊坊市广阳区文明路5号\n电话：0316-2123723", snippets.get("廊坊中院"));

		// The camera was fitted to the geocoded courts, not to the fallback point.
		LatLngBounds bounds = map.getCameraBounds();
		assertNotNull(bounds);
		for (Marker m : markers) {
			LatLng p = m.getPosition();
			assertTrue(m.getTitle(), p.latitude >= bounds.southwest.latitude && p.latitude <= bounds.northeast.latitude
					&& p.longitude >= bounds.southwest.longitude && p.longitude <= bounds.northeast.longitude);
		}
		// A latitude span of over 3 degrees shows the bounds cover the spread-out courts, not a
		// small area around a single point.
		assertTrue(bounds.northeast.latitude > bounds.southwest.latitude + 3);
	}

	@Test
	public void aNameWithoutGeocodeResultLeavesOnlyItsMarkerOut() {
		// The name array is shared static state, so a change here would leak into other tests; the
		// finally block puts the original name back.
		String[] names = AppConstants.MapMarker.ADDRESS_NAME_LIST;
		String langfang = names[11];
		names[11] = "廊坊市人民法院旧址"; // the geocoder knows no such place
		try {
			LocateActivity activity = Robolectric.buildActivity(LocateActivity.class).setup().get();
			AMap map = ((MapView) activity.findViewById(R.id.view_amap2d_mapview)).getMap();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			List<Marker> markers = map.getMapScreenMarkers();
			// A name the geocoder cannot find drops only its own marker, the one titled 廊坊中院 at
			// index 11, while the other eleven still appear.
			assertEquals(11, markers.size());
			for (Marker m : markers) {
				assertTrue(m.getTitle(), !m.getTitle().equals("廊坊中院"));
			}
		} finally {
			names[11] = langfang;
		}
	}
}
