// Stand-in for the beacon SDK's BeaconState: when a present beacon was last seen.
package com.midarel.beacon.kit;

/**
 * Last-seen time of a present beacon, in milliseconds since the epoch.
 */
public class BeaconState {

	volatile long aK;

	public BeaconState(long lastSeen) {
		this.aK = lastSeen;
	}
}
