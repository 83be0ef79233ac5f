/* Stand-in for the map SDK's geocoding service (com.amap.api.services): the geocoder. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Geocodes names and reverse-geocodes points from the gazetteer beside this class
 * (gazetteer.txt: name, latitude, longitude and formatted address, tab-separated).
 * Each answer is delivered later on the main thread with rCode 0. A name matches an entry
 * when it equals the entry's name or contains it; an unknown name gets an empty list.
 * A point gets the formatted address of the nearest entry.
 */
public class GeocodeSearch {
	/** Coordinate type of a reverse query. */
	public static final String AMAP = "autonavi";

	/** Answers the queries of a GeocodeSearch. */
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	/** One place of the gazetteer. */
	private static final class Entry {
		final String name;
		final double latitude;
		final double longitude;
		final String formatAddress;

		Entry(String name, double latitude, double longitude, String formatAddress) {
			this.name = name;
			this.latitude = latitude;
			this.longitude = longitude;
			this.formatAddress = formatAddress;
		}
	}

	private static List<Entry> gazetteer;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	/**
	 * The context goes unused in this stub; the map SDK's geocoder uses it to reach its online
	 * geocoding service.
	 */
	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * This stub answers from the bundled gazetteer.txt by a post to the main looper, so no network
	 * request is made. The map SDK sends the query to its online geocoding service.
	 */
	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		mainHandler.post(new Runnable() {
			public void run() {
				GeocodeResult result = new GeocodeResult(findByName(query));
				if (listener != null) {
					listener.onGeocodeSearched(result, 0);
				}
			}
		});
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		mainHandler.post(new Runnable() {
			public void run() {
				Entry nearest = findNearest(query.getPoint());
				RegeocodeResult result = new RegeocodeResult(
						new RegeocodeAddress(nearest == null ? null : nearest.formatAddress));
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}

	/**
	 * In this stub, at most one address comes back. An exact name match wins at once; otherwise
	 * the longest entry name contained in the query wins. Entries whose address lacks the city are
	 * skipped. For example, a query naming a station inside a district that both have entries gets
	 * the station. The online service can return several candidates instead.
	 */
	private static List<GeocodeAddress> findByName(GeocodeQuery query) {
		List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		String name = query.getLocationName() == null ? "" : query.getLocationName().trim();
		String city = query.getCity() == null ? "" : query.getCity().trim();
		if (name.length() == 0) {
			return found;
		}
		Entry best = null;
		for (Entry e : entries()) {
			if (city.length() > 0 && e.formatAddress.indexOf(city) < 0) {
				continue;
			}
			if (e.name.equals(name)) {
				best = e;
				break;
			}
			if (name.indexOf(e.name) > -1 && (best == null || e.name.length() > best.name.length())) {
				best = e;
			}
		}
		if (best != null) {
			found.add(new GeocodeAddress(new LatLonPoint(best.latitude, best.longitude), best.formatAddress));
		}
		return found;
	}

	private static Entry findNearest(LatLonPoint point) {
		if (point == null) {
			return null;
		}
		Entry nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (Entry e : entries()) {
			double d = distance(point.getLatitude(), point.getLongitude(), e.latitude, e.longitude);
			if (d < nearestDistance) {
				nearestDistance = d;
				nearest = e;
			}
		}
		return nearest;
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static synchronized List<Entry> entries() {
		if (gazetteer == null) {
			List<Entry> list = new ArrayList<Entry>();
			InputStream in = GeocodeSearch.class.getResourceAsStream("gazetteer.txt");
			if (in == null) {
				throw new IllegalStateException("gazetteer.txt not found beside GeocodeSearch");
			}
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split("\t");
					list.add(new Entry(f[0].trim(), Double.parseDouble(f[1].trim()), Double.parseDouble(f[2].trim()),
							f[3].trim()));
				}
			} catch (IOException e) {
				throw new IllegalStateException("cannot read gazetteer.txt", e);
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			gazetteer = Collections.unmodifiableList(list);
		}
		return gazetteer;
	}
}
