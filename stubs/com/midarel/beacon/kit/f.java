// Stand-in for the beacon SDK's package-private region state `f`.
package com.midarel.beacon.kit;

/**
 * State of a monitored region: bN is true while the device is inside it.
 */
class f {

	boolean bN;
}
