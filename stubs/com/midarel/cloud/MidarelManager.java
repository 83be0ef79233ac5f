// Stand-in for the beacon SDK's cloud MidarelManager: the app's entry point to the beacon services.
package com.midarel.cloud;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.midarel.beacon.kit.BeaconManagerListener;
import com.midarel.beacon.kit.BeaconProcessService;
import com.midarel.beacon.kit.MidarelBeaconManager;

/**
 * One manager per application context. startService binds BeaconProcessService and, once
 * connected, registers the listener set by setBeaconManagerListener with it and as the receiver of
 * beacon events; stopService unregisters it and unbinds.
 */
public class MidarelManager {

	private static MidarelManager instance;

	private final Context context;
	private BeaconManagerListener listener;
	private BeaconProcessService service;
	private boolean bound;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			if (binder instanceof BeaconProcessService.BeaconProcessServiceBinder) {
				service = ((BeaconProcessService.BeaconProcessServiceBinder) binder).getService();
				register();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	private MidarelManager(Context context) {
		this.context = context;
	}

	public static synchronized MidarelManager getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new MidarelManager(app);
		}
		return instance;
	}

	public void setBeaconManagerListener(BeaconManagerListener listener) {
		if (service != null && this.listener != null) {
			service.unregisterListener(this.listener);
		}
		this.listener = listener;
		register();
	}

	public boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public void setCloudServiceEnable(boolean enable) {
	}

	public void startService() {
		if (!bound) {
			Intent intent = new Intent(context, BeaconProcessService.class);
			bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	public void stopService() {
		if (!bound) {
			return;
		}
		if (service != null && listener != null) {
			service.unregisterListener(listener);
		}
		MidarelBeaconManager.setEventListener(null);
		service = null;
		bound = false;
		context.unbindService(connection);
	}

	private void register() {
		if (service != null && listener != null) {
			service.registerListener(listener);
			MidarelBeaconManager.setEventListener(listener);
		}
	}
}
