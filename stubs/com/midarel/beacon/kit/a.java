// Stand-in for the beacon SDK's package-private record `a`: a beacon and when it was last seen.
package com.midarel.beacon.kit;

/**
 * A beacon record kept by BeaconProcessService for its once-a-second expiry check.
 */
class a {

	Beacon M;
	long time;
}
