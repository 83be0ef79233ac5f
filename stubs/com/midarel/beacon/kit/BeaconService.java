// Stand-in for the beacon SDK's BeaconService, the Bluetooth scanner. Here it stands for the radio:
// what it "scans" is fed to it by the run (the device's part) through onScanned.
package com.midarel.beacon.kit;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bound service that hands each scan's beacons to its update listener (BeaconProcessService's).
 * Its settings are accepted and ignored.
 */
public class BeaconService extends Service {

	private final IBinder binder = new BeaconBinder();
	private volatile c updateListener;

	public class BeaconBinder extends Binder {
		public BeaconService getService() {
			return BeaconService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * One scan's result: the beacons heard in it, possibly none. They are handed, as a new list, to
	 * the update listener on the calling thread; without a listener the scan is dropped.
	 */
	public void onScanned(List<Beacon> beacons) {
		c listener = updateListener;
		if (listener != null) {
			listener.f(new ArrayList<Beacon>(beacons));
		}
	}

	public void setBeaconUpdateListener(c listener) {
		this.updateListener = listener;
	}

	public void setBroadcastKeyMap(HashMap<String, byte[]> broadcastKeyMap) {
	}

	public void setDeviceManagementEnable(boolean enable) {
	}

	public void setBackgroundMode(boolean mode) {
	}
}
