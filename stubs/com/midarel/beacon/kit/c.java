// Stand-in for the beacon SDK's package-private callback `c`: BeaconService's scan listener.
package com.midarel.beacon.kit;

import java.util.ArrayList;

/**
 * Receives each scan's list of beacons from BeaconService.
 */
interface c {

	void f(ArrayList<Beacon> beacons);
}
