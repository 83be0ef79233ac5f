package com.midarel.beacon.kit;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound service that takes scan results from BeaconService and tracks which beacons and monitored
 * regions are present. It reports changes to listeners and as intents to IntentProcessorService.
 */
public class BeaconProcessService extends Service {
	
	public static final String UPDATE_BEACONS="UPDATE_BEACONS";
	public static final String UPDATE_BEACONS_IN_REGION="UPDATE_BEACONS_IN_REGION";
	public static final String MONITORED_REGION="MONITORED_REGION";
	public static final String MONITORED_BEACON="MONITORED_BEACON";
    private static final String TAG = BeaconProcessService.class.getSimpleName();
    // handler and task that periodically pass the current beacon list to the listeners
    private Handler updateHandler;
	private UpdateTask updateTask;
	// handler of the periodic expiry check
	private Handler expiryHandler;
	// handler of the message-processing thread
	private Handler messageHandler;
	private MessageLoop messageLoop;
	private ConcurrentHashMap<String,a> beaconRecords;
	private List<BeaconManagerListener> listeners;
    /**
     * Volatile so that a period set by setUpdateBeaconPeriod is seen when the update task reposts
     * itself.
     */
    private volatile long updateBeaconPeriod=MidarelBeaconManager.cp;
	private BeaconService beaconService = null;
	private volatile c scanListener=null;
	/**
	 * Kept so it can be handed to BeaconService in onServiceConnected.
	 */
	private HashMap<String, byte[]> broadcastKeyMap = new HashMap<String, byte[]>();
	private boolean backgroundMode;
	private boolean deviceManagementEnable;
	private ArrayList<Beacon> scannedBeacons = new ArrayList<Beacon>();
	private ArrayList<Beacon> currentBeacons = new ArrayList<Beacon>();
	/**
	 * Lock guarding listeners, both for changes and for iteration.
	 */
	private Object listenersLock = new Object();
    /**
     * Exit time used by the once-a-second expiry task ExpiryTask and by each scan's check. It is changed by setBeaconExitTime.
     */
    private volatile long beaconExitTime=MidarelBeaconManager.cq;
    /**
     * Number of current bindings. isBound is false only when it is back at zero.
     */
    private int bindCount=0;
    /**
     * Last-seen time per present beacon. A beacon counts as new while it is absent from this map.
     */
    private ConcurrentHashMap<Beacon, BeaconState> beaconStates = new ConcurrentHashMap<Beacon, BeaconState>();
    private ConcurrentHashMap<Region, f> monitoredRegions = new ConcurrentHashMap<Region, f>();
    
	public static final int START_MONITOR_REGION = 0;
	public static final int STOP_MONITOR_REGION = 1;

	// runs a looper thread that delivers listener callbacks
	class MessageLoop implements Runnable {
		public void run() {
			// Looper.prepare must come before the Handler is created so that messageHandler is tied
			// to this thread's queue. messageHandler stays null until this thread has run this far.
			Looper.prepare();
			messageHandler = new Handler() {
				@Override
				public void handleMessage(Message m) {
					Beacon beacon;
					List<Beacon> beacons;
					// 0: new beacon, 1: gone beacon, 2: updated beacon list
					switch(m.what) {
					case 0:
						beacon = (Beacon) m.obj;
						notifyNewBeacon(beacon);
						break;
					case 1:
						beacon = (Beacon) m.obj;
						notifyGoneBeacon(beacon);
						break;
					case 2:
						beacons = (List<Beacon>) m.obj;
						notifyUpdateBeacons(beacons);
						break;
					}
					super.handleMessage(m);
				}
			};
			Looper.loop();
		}
	}
	
	// starts the message-processing thread once
	private void startMessageThread() {
		if (messageLoop == null) {
			messageLoop = new MessageLoop();
			Thread messageThread = new Thread(messageLoop);
			messageThread.start();
		}
	}
	
	public class BeaconProcessServiceBinder extends Binder {
		public BeaconProcessService getService() {
			return BeaconProcessService.this;
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		listeners = new ArrayList<BeaconManagerListener>();
		// The message thread and the record map are created before any bind starts the periodic
		// tasks that use them.
		startMessageThread();
		initBeaconRecords();
	}


	// binds to the scanning BeaconService
	private void bindBeaconService() {
		Intent intent = new Intent();
		intent.setClass(this, BeaconService.class);
		bindService(intent, beaconServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind binds BeaconService again and posts a fresh expiry task and a fresh update
		// task.
		bindCount++;
		bindBeaconService();
		expiryHandler = new Handler();
		expiryHandler.postDelayed(new ExpiryTask(),1000);
		updateHandler=new Handler();
        updateTask=new UpdateTask();
        updateHandler.postDelayed(updateTask,updateBeaconPeriod);
		return new BeaconProcessServiceBinder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) 
	{
		Log.d(TAG, "onUnbind");
		bindCount--;
		unbindService(beaconServiceConnection);
		// The update task and the expiry task are removed here; the next bind posts them again.
		updateHandler.removeCallbacks(updateTask);
		expiryHandler.removeCallbacksAndMessages(null);
		return super.onUnbind(intent);
	}	
	public boolean isBound() {
		return bindCount != 0;
	}
	@Override
	public void onDestroy() {
		messageHandler.getLooper().quit();
		super.onDestroy();
	}
	
	private ServiceConnection beaconServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			BeaconService.BeaconBinder beaconBinder = (BeaconService.BeaconBinder) binder;
			beaconService = beaconBinder.getService();
			scanListener=new c(){
				// 扫描到的 beacon 列表更新时调用
				@Override
				public void f(ArrayList<Beacon> beacons) {
                     (new ScanTask()).handleScan(beacons);
				}
				
			};
			// Settings made before the connection were stored in fields and are pushed to
			// BeaconService here.
			beaconService.setBeaconUpdateListener(scanListener);
			beaconService.setBroadcastKeyMap(broadcastKeyMap);
			beaconService.setDeviceManagementEnable(deviceManagementEnable);
			beaconService.setBackgroundMode(backgroundMode);
			
		}
	};
	  
    private Messenger regionMessenger = new Messenger(new RegionHandler(this));

    // handles region start/stop monitoring requests
    private class RegionHandler extends Handler
    {
        /**
         * Held weakly so queued messages do not keep the service alive. Messages that arrive after
         * it is collected are dropped.
         */
        private final WeakReference<BeaconProcessService> serviceRef;

        RegionHandler(BeaconProcessService service)
        {
            serviceRef = new WeakReference<BeaconProcessService>(service);
        }

        @Override
        public void handleMessage(Message msg)
        {
            BeaconProcessService service = serviceRef.get();
            Region region = (Region) msg.obj;
            if (service != null)
            {
                switch (msg.what)
                {
                    case START_MONITOR_REGION:
                    {
                        service.startMonitorRegion(region);
                        break;
                    }
                    case STOP_MONITOR_REGION:
                    {
                        service.stopMonitorRegion(region);
                        break;
                    }
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }
	// forwards the scanned list, then handles new and expired beacons
	private void processScan(ArrayList<Beacon> beacons) {
		// Order matters. sendUpdateBeacons sends a copy of the raw scan first, and addNewBeacons
		// refreshes last-seen times before removeGoneBeacons checks expiry, so a beacon in this scan
		// is never reported as gone.
		sendUpdateBeacons(beacons);
		addNewBeacons(beacons);
		removeGoneBeacons(beacons);
	}
	// reports beacons not seen within the exit time as gone
	private void removeGoneBeacons(ArrayList<Beacon> updateBeacons)
	{
		// Removing entries during iteration is allowed because beaconStates is a ConcurrentHashMap.
		for (Map.Entry<Beacon, BeaconState> entry : beaconStates.entrySet()){
             Beacon key = entry.getKey();
             BeaconState value = entry.getValue();
             // The beacon is removed from its regions before it is dropped from beaconStates.
             if(System.currentTimeMillis() - value.aK > beaconExitTime){
            	 Beacon beacon=null;
                 try
                 {
                         // The intent carries a clone, not the tracked key. If cloning fails, the
                         // MonitoredBeacon holds null.
                         beacon=key.clone();
                 }
                 catch(CloneNotSupportedException excp)
                 {
                         excp.printStackTrace();
                 }
            	 Intent intent = new Intent();
     			 intent.setClass(this, IntentProcessorService.class);
     			 intent.putExtra(MONITORED_BEACON, new MonitoredBeacon(beacon,false));
                 startService(intent);
            	
            	 removeBeaconFromRegions(key);
            	 removeBeaconState(key);
             }
        }
        
	}
	private void removeBeaconState(Beacon key) {
		beaconStates.remove(key);
	}
	// reports newly seen beacons and refreshes the last-seen time of known ones
	private void addNewBeacons(ArrayList<Beacon> beacons)
	{
        for (Beacon beacon : beacons){
                if(!beaconStates.containsKey(beacon)){
                	Beacon beacon1=null;
                	try
                	{
                        	beacon1=beacon.clone();
                	}
                	catch(CloneNotSupportedException excp)
                	{
                        	excp.printStackTrace();
                	}
                    	Intent intent = new Intent();
            		    intent.setClass(this, IntentProcessorService.class);
            		    intent.putExtra(MONITORED_BEACON, new MonitoredBeacon(beacon1,true));
                    	startService(intent);
                    addBeaconToRegions(beacon);
                    beaconStates.put(beacon, new BeaconState(System.currentTimeMillis()));
                }
                else beaconStates.get(beacon).aK=System.currentTimeMillis();
        }
	}
	
	private void sendUpdateBeacons(ArrayList<Beacon> beacons){	
		// A shallow copy, so later changes to the scan list do not reach currentBeacons, but the
		// Beacon objects are shared.
		currentBeacons= (ArrayList<Beacon>) beacons.clone();
		Intent intent = new Intent();
		intent.setClass(this, IntentProcessorService.class);
		intent.putParcelableArrayListExtra("UPDATE_BEACONS", currentBeacons);
		startService(intent);		
	}
	// starts monitoring a region
	private void startMonitorRegion(Region region)
	{
        // The check and the put are done under one lock. A region already monitored keeps its
        // existing state.
        synchronized(monitoredRegions){
            if(!monitoredRegions.containsKey(region))
                monitoredRegions.put(region, new f());
        }
	}
	// stops monitoring a region
	private void stopMonitorRegion(Region region)
	{
        synchronized(monitoredRegions){
            monitoredRegions.remove(region);
        }
	}
    // adds a new beacon to every matching region and reports entry or update
    private void addBeaconToRegions(Beacon beacon)
    {
    	for(Map.Entry<Region, f> entry : monitoredRegions.entrySet()) {
    		Region key = entry.getKey();
        	f value = entry.getValue();
            if(isBeaconInRegion(key, beacon))
            {
            	// The first matching beacon for a region not yet entered sends MONITORED_REGION
            	// and marks it entered. Later beacons send UPDATE_BEACONS_IN_REGION.
            	if(!value.bN)
                {
            		key.ak.add(beacon);
            		Region region=null;
                    try
                    {
                            // The clone is taken after the add, so the region sent includes this
                            // beacon.
                            region=key.z();
                    }
                    catch(CloneNotSupportedException excp)
                    {
                            excp.printStackTrace();
                    }
                	Intent intent = new Intent();
        			intent.setClass(this, IntentProcessorService.class);
        			intent.putExtra(MONITORED_REGION, new MonitoredRegion(region,true));
                    startService(intent);
                    Log.e("Region","on new region");
                    value.bN = true;
                }else
                {
                	key.ak.add(beacon);
                	Region region=null;
                    try
                    {
                            region=key.z();
                    }
                    catch(CloneNotSupportedException excp)
                    {
                            excp.printStackTrace();
                    }
                    Intent intent = new Intent();
	       			intent.setClass(this, IntentProcessorService.class);
	       			intent.putExtra(UPDATE_BEACONS_IN_REGION, new MonitoredRegion(region,false));
                    startService(intent);            
                    Log.e("Region","update beacons in region");
                }
            }
        }

    }
    // removes a gone beacon from its regions and reports regions left empty
    private void removeBeaconFromRegions(Beacon beacon)
    {
        synchronized(monitoredRegions){
        	for(Map.Entry<Region, f> entry : monitoredRegions.entrySet()) {
        		Region key = entry.getKey();
            	f value = entry.getValue();

            if(isBeaconInRegion(key, beacon) && value.bN)
            {

            	key.ak.remove(beacon);
            	// A region is reported only when its last beacon leaves, e.g. a region holding two
            	// beacons needs both of them gone.
            	if(key.ak.size()==0)
            	{
            		value.bN=false;
            		Region region=null;
                    try
                    {
                            region=key.z();
                    }
                    catch(CloneNotSupportedException excp)
                    {
                            excp.printStackTrace();
                    }
                    
                	Intent intent = new Intent();
        			intent.setClass(this, IntentProcessorService.class);
        			intent.putExtra(MONITORED_REGION, new MonitoredRegion(region,false));
                    startService(intent);
                    Log.e("AAAAA","on gone region");
        		}
            }
        }
       }
    }
    // whether the beacon matches the region: type 0 by the key n, 1 also by major, 2 also by minor
    private boolean isBeaconInRegion(Region region, Beacon beacon)
    {
        // Case 0 falls through to case 1 when the key does not match. Case 1 also requires the
        // key, so the result stays false. A major or minor of 0x7fffffff never matches, and type 3
        // or any unknown type matches nothing.
        switch(region.type){
            case 0:
                if(isSameKey(region.n, beacon.n))
                {
                    return true;
                }
            case 1:
                if(isSameKey(region.n, beacon.n) && region.major != 0x7fffffff && region.major == beacon.l.intValue())
                    return true;
                break;

            case 2:
                if(!isSameKey(region.n, beacon.n))
                {
                    return false;
                } else
                {
                    return region.major != 0x7fffffff && region.major == beacon.l.intValue() && region.minor != 0x7fffffff && region.minor == beacon.m.intValue();
                }

            case 3:
                return false;
        }
        return false;
    }

    private boolean isSameKey(String id1, String id2)
    {
        // An empty region key or a null beacon key never matches. id1 must not be null.
        return !id1.equals("") && id2 != null && id1.equals(id2);
    }
	// reports beacon records older than the exit time as gone, every second
	class ExpiryTask implements Runnable {

		public void run() {
			Long now = (new Date()).getTime();
			for (String key : beaconRecords.keySet()) {
				a beaconRecord = beaconRecords.get(key);
				if (beaconRecord != null) {
					// Stale records go to the message thread as what 1 (gone) and are removed
					// while the map is being iterated, which ConcurrentHashMap allows.
					if (now-beaconRecord.time > beaconExitTime) {
						// remove the beacon
						Message m = messageHandler.obtainMessage(1, beaconRecord.M);
						messageHandler.sendMessage(m);
						beaconRecords.remove(key);						
					}
				}
			}
			// A new task is posted on every run, so the check repeats every second.
			expiryHandler.postDelayed(new ExpiryTask(),1000);
		}
		
	}
	private void initBeaconRecords() {
	    if (beaconRecords == null) {
			beaconRecords = new ConcurrentHashMap<String, a>();
		}
	}	
	private List<Beacon> getCurrentBeacons(){		
        return currentBeacons;
	}
    @SuppressWarnings("unchecked")
	private class ScanTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return handleScan((ArrayList[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			afterScan((Void) result);
	    }

		@Override protected void onPreExecute() {}
		@Override protected void onProgressUpdate(Object[] values) {
			onScanProgress((Void[]) values);
		}
		// handles the scanned list on the calling thread
		protected Void handleScan(ArrayList<Beacon>... beacons) { 
			scannedBeacons = beacons[0];
			processScan(scannedBeacons);
			return null;
		}
		protected void afterScan(Void result) {}
		protected void onScanProgress(Void... values) {}
    }
	class UpdateTask implements Runnable{
		public void run(){
			List<Beacon> updatedBeacons=getCurrentBeacons();
			Message m = messageHandler.obtainMessage(2, updatedBeacons);
	        messageHandler.sendMessage(m);
			// Reposts itself with the current updateBeaconPeriod, e.g. after
			// setUpdateBeaconPeriod(2000) the next delivery follows 2000 ms later.
			updateHandler.postDelayed(updateTask,updateBeaconPeriod);			
		}
	}
	private void notifyNewBeacon(Beacon beacon) {
		// Runs on the message thread while holding listenersLock, so listener changes wait until
		// delivery finishes.
		synchronized(listenersLock) {
			for (BeaconManagerListener listener : listeners) {
				listener.onNewBeacon(beacon);
			}
		}
	}
	
	private void notifyGoneBeacon(Beacon beacon) {
		synchronized(listenersLock) {
			for (BeaconManagerListener listener : listeners) {
				listener.onGoneBeacon(beacon);
			}
		}
	}
	
	private void notifyUpdateBeacons(List<Beacon> beacons) {
		synchronized(listenersLock) {
			for (BeaconManagerListener listener : listeners) {
				// Each listener gets its own copy, so changes one listener makes are not seen by
				// the others.
				listener.onUpdateBeacon(new ArrayList<Beacon>(beacons));
			}
		}
	}
	public void setUpdateBeaconPeriod(long updateBeaconPeriod) {
		this.updateBeaconPeriod = updateBeaconPeriod;
	}

	public void registerListener(BeaconManagerListener listener) {
		synchronized(listenersLock) {
			// Registering replaces any earlier listener, so at most one is held.
			listeners.clear();
			listeners.add(listener);
		}
	}

	public void unregisterListener(BeaconManagerListener listener) {
		synchronized(listenersLock) {
			listeners.remove(listener);
		}
	}
	public void setBeaconExitTime(long beaconExitTime) {
		this.beaconExitTime = beaconExitTime;
	}


	/**
	 * This and the next two setters store the value for a later connection and also apply it at
	 * once if BeaconService is already connected.
	 */
	public void setBackgroundMode(boolean mode) {
		this.backgroundMode = mode;
		if(beaconService != null){
			beaconService.setBackgroundMode(mode);
		}
	}
	public void setBroadcastKeyMap(HashMap<String, byte[]> broadcastKeyMap) {
		// The map is kept by reference.
		this.broadcastKeyMap = broadcastKeyMap;
		if(beaconService != null){
			beaconService.setBroadcastKeyMap(broadcastKeyMap);
		}
	}
	public void setDeviceManagementEnable(boolean enable) {
		this.deviceManagementEnable = enable;
		if(beaconService != null){
			beaconService.setDeviceManagementEnable(enable);
		}
	}
}
