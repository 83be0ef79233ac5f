// Stand-in for the beacon SDK's BeaconManagerListener: the app's beacon callbacks.
package com.midarel.beacon.kit;

import java.util.ArrayList;

/**
 * Callbacks for the beacons around: the current list, a beacon that appeared and one that left.
 */
public interface BeaconManagerListener {

	void onUpdateBeacon(ArrayList<Beacon> beacons);

	void onNewBeacon(Beacon beacon);

	void onGoneBeacon(Beacon beacon);
}
