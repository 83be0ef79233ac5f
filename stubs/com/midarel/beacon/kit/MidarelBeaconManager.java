// Stand-in for the beacon SDK's MidarelBeaconManager: its default timings and the listener that
// IntentProcessorService delivers beacon events to.
package com.midarel.beacon.kit;

/**
 * Default timings, read when BeaconProcessService is created (cp, cq) and on every scan (cq). They
 * are not final so a run can shorten them. It also holds the listener registered by the cloud
 * manager while it is bound to BeaconProcessService.
 */
public class MidarelBeaconManager {

	/** Period, in ms, at which the current beacon list is passed to listeners. */
	public static long cp = 1000;
	/** Time, in ms, a beacon may go unseen before it counts as gone. */
	public static long cq = 5000;

	private static volatile BeaconManagerListener eventListener;

	/** Sets the listener IntentProcessorService hands beacon events to; null clears it. */
	public static void setEventListener(BeaconManagerListener listener) {
		eventListener = listener;
	}

	static BeaconManagerListener getEventListener() {
		return eventListener;
	}
}
