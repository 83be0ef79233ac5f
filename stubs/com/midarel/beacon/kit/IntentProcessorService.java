// Stand-in for the beacon SDK's IntentProcessorService: delivers BeaconProcessService's events.
package com.midarel.beacon.kit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started service that hands each MONITORED_BEACON event to the registered listener: an entered
 * beacon to onNewBeacon, a beacon that left to onGoneBeacon. Other events have no listener
 * callback and are dropped.
 */
public class IntentProcessorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra(BeaconProcessService.MONITORED_BEACON)) {
			MonitoredBeacon event = intent.getParcelableExtra(BeaconProcessService.MONITORED_BEACON);
			BeaconManagerListener listener = MidarelBeaconManager.getEventListener();
			if (event != null && event.getBeacon() != null && listener != null) {
				if (event.isEntered()) {
					listener.onNewBeacon(event.getBeacon());
				} else {
					listener.onGoneBeacon(event.getBeacon());
				}
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
