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
    private Handler ad;
	private e af;
	// handler of the periodic expiry check
	private Handler ae;
	// handler of the message-processing thread
	private Handler ac;
	private a ag;
	private ConcurrentHashMap<String,com.midarel.beacon.kit.a> ab;
	private List<BeaconManagerListener> am;
    /**
     * Volatile so that a period set by setUpdateBeaconPeriod is seen when the update task reposts
     * itself.
     */
    private volatile long aa=MidarelBeaconManager.cp;
	private BeaconService ah = null;
	private volatile com.midarel.beacon.kit.c ai=null;
	/**
	 * Kept so it can be handed to BeaconService in onServiceConnected.
	 */
	private HashMap<String, byte[]> R = new HashMap<String, byte[]>();
	private boolean aj;
	private boolean S;
	private ArrayList<Beacon> ak = new ArrayList<Beacon>();
	private ArrayList<Beacon> al = new ArrayList<Beacon>();
	/**
	 * Lock guarding am, both for changes and for iteration.
	 */
	private Object an = new Object();
    /**
     * Exit time used by the once-a-second expiry task c and by each scan's check. It is changed by setBeaconExitTime.
     */
    private volatile long ao=MidarelBeaconManager.cq;
    /**
     * Number of current bindings. isBound is false only when it is back at zero.
     */
    private int ap=0;
    /**
     * Last-seen time per present beacon. A beacon counts as new while it is absent from this map.
     */
    private ConcurrentHashMap<Beacon, BeaconState> aq = new ConcurrentHashMap<Beacon, BeaconState>();
    private ConcurrentHashMap<Region, f> ar = new ConcurrentHashMap<Region, f>();
    
	public static final int START_MONITOR_REGION = 0;
	public static final int STOP_MONITOR_REGION = 1;

	// runs a looper thread that delivers listener callbacks
	class a implements Runnable {
		public void run() {
			// Looper.prepare must come before the Handler is created so that ac is tied to this
			// thread's queue. ac stays null until this thread has run this far.
			Looper.prepare();
			ac = new Handler() {
				@Override
				public void handleMessage(Message m) {
					Beacon beacon;
					List<Beacon> beacons;
					// 0: new beacon, 1: gone beacon, 2: updated beacon list
					switch(m.what) {
					case 0:
						beacon = (Beacon) m.obj;
						BeaconProcessService.this.d(beacon);
						break;
					case 1:
						beacon = (Beacon) m.obj;
						BeaconProcessService.this.e(beacon);
						break;
					case 2:
						beacons = (List<Beacon>) m.obj;
						BeaconProcessService.this.a(beacons);
						break;
					}
					super.handleMessage(m);
				}
			};
			Looper.loop();
		}
	}
	
	// starts the message-processing thread once
	private void b() {
		if (ag == null) {
			ag = new a();
			Thread messageThread = new Thread(ag);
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
		am = new ArrayList<BeaconManagerListener>();
		// The message thread and the record map are created before any bind starts the periodic
		// tasks that use them.
		b();
		d();
	}


	// binds to the scanning BeaconService
	private void c() {
		Intent intent = new Intent();
		intent.setClass(this, BeaconService.class);
		bindService(intent, at, Context.BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind binds BeaconService again and posts a fresh expiry task and a fresh update
		// task.
		ap++;
		c();
		ae = new Handler();
		ae.postDelayed(new c(),1000);
		ad=new Handler();
        af=new e();
        ad.postDelayed(af,aa);
		return new BeaconProcessServiceBinder();
	}
	
	@Override
	public boolean onUnbind(Intent intent) 
	{
		Log.d(TAG, "onUnbind");
		ap--;
		unbindService(at);
		// The update task and the expiry task are removed here; the next bind posts them again.
		ad.removeCallbacks(af);
		ae.removeCallbacksAndMessages(null);
		return super.onUnbind(intent);
	}	
	public boolean isBound() {
		return ap != 0;
	}
	@Override
	public void onDestroy() {
		ac.getLooper().quit();
		super.onDestroy();
	}
	
	private ServiceConnection at = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			BeaconService.BeaconBinder beaconBinder = (BeaconService.BeaconBinder) binder;
			ah = beaconBinder.getService();
			ai=new com.midarel.beacon.kit.c(){
				// 扫描到的 beacon 列表更新时调用
				@Override
				public void f(ArrayList<Beacon> beacons) {
                     (new b()).a(beacons);
				}
				
			};
			// Settings made before the connection were stored in fields and are pushed to
			// BeaconService here.
			ah.setBeaconUpdateListener(ai);
			ah.setBroadcastKeyMap(R);
			ah.setDeviceManagementEnable(S);
			ah.setBackgroundMode(aj);
			
		}
	};
	  
    private Messenger as = new Messenger(new d(this));

    // handles region start/stop monitoring requests
    private class d extends Handler
    {
        /**
         * Held weakly so queued messages do not keep the service alive. Messages that arrive after
         * it is collected are dropped.
         */
        private final WeakReference<BeaconProcessService> serviceRef;

        d(BeaconProcessService service)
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
                        service.a(region);
                        break;
                    }
                    case STOP_MONITOR_REGION:
                    {
                        service.b(region);
                        break;
                    }
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }
	// forwards the scanned list, then handles new and expired beacons
	private void b(ArrayList<Beacon> beacons) {
		// Order matters. e sends a copy of the raw scan first, and d refreshes last-seen times
		// before c checks expiry, so a beacon in this scan is never reported as gone.
		e(beacons);
		d(beacons);
		c(beacons);
	}
	// reports beacons not seen within the exit time as gone
	private void c(ArrayList<Beacon> updateBeacons)
	{
		// Removing entries during iteration is allowed because aq is a ConcurrentHashMap.
		for (Map.Entry<Beacon, BeaconState> entry : aq.entrySet()){
             Beacon key = entry.getKey();
             BeaconState value = entry.getValue();
             // The beacon is removed from its regions before it is dropped from aq.
             if(System.currentTimeMillis() - value.aK > ao){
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
            	
            	 c(key);
            	 beaconStates_remove(key);
             }
        }
        
	}
	private void beaconStates_remove(Beacon key) {
		aq.remove(key);
	}
	// reports newly seen beacons and refreshes the last-seen time of known ones
	private void d(ArrayList<Beacon> beacons)
	{
        for (Beacon beacon : beacons){
                if(!aq.containsKey(beacon)){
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
                    b(beacon);
                    aq.put(beacon, new BeaconState(System.currentTimeMillis()));
                }
                else aq.get(beacon).aK=System.currentTimeMillis();
        }
	}
	
	private void e(ArrayList<Beacon> beacons){	
		// A shallow copy, so later changes to the scan list do not reach al, but the Beacon
		// objects are shared.
		al= (ArrayList<Beacon>) beacons.clone();
		Intent intent = new Intent();
		intent.setClass(this, IntentProcessorService.class);
		intent.putParcelableArrayListExtra("UPDATE_BEACONS", al);
		startService(intent);		
	}
	// starts monitoring a region
	private void a(Region region)
	{
        // The check and the put are done under one lock. A region already monitored keeps its
        // existing state.
        synchronized(ar){
            if(!ar.containsKey(region))
                ar.put(region, new f());
        }
	}
	// stops monitoring a region
	private void b(Region region)
	{
        synchronized(ar){
            ar.remove(region);
        }
	}
    // adds a new beacon to every matching region and reports entry or update
    private void b(Beacon beacon)
    {
    	for(Map.Entry<Region, f> entry : ar.entrySet()) {
    		Region key = entry.getKey();
        	f value = entry.getValue();
            if(a(key, beacon))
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
    private void c(Beacon beacon)
    {
        synchronized(ar){
        	for(Map.Entry<Region, f> entry : ar.entrySet()) {
        		Region key = entry.getKey();
            	f value = entry.getValue();

            if(a(key, beacon) && value.bN)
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
    private boolean a(Region region, Beacon beacon)
    {
        // Case 0 falls through to case 1 when the key does not match. Case 1 also requires the
        // key, so the result stays false. A major or minor of 0x7fffffff never matches, and type 3
        // or any unknown type matches nothing.
        switch(region.type){
            case 0:
                if(a(region.n, beacon.n))
                {
                    return true;
                }
            case 1:
                if(a(region.n, beacon.n) && region.major != 0x7fffffff && region.major == beacon.l.intValue())
                    return true;
                break;

            case 2:
                if(!a(region.n, beacon.n))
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

    private boolean a(String id1, String id2)
    {
        // An empty region key or a null beacon key never matches. id1 must not be null.
        return !id1.equals("") && id2 != null && id1.equals(id2);
    }
	// reports beacon records older than the exit time as gone, every second
	class c implements Runnable {

		public void run() {
			Long now = (new Date()).getTime();
			for (String key : ab.keySet()) {
				com.midarel.beacon.kit.a beaconRecord = ab.get(key);
				if (beaconRecord != null) {
					// Stale records go to the message thread as what 1 (gone) and are removed
					// while the map is being iterated, which ConcurrentHashMap allows.
					if (now-beaconRecord.time > ao) {
						// remove the beacon
						Message m = ac.obtainMessage(1, beaconRecord.M);
						ac.sendMessage(m);
						ab.remove(key);						
					}
				}
			}
			// A new task is posted on every run, so the check repeats every second.
			ae.postDelayed(new c(),1000);
		}
		
	}
	private void d() {
	    if (ab == null) {
			ab = new ConcurrentHashMap<String, com.midarel.beacon.kit.a>();
		}
	}	
	private List<Beacon> e(){		
        return al;
	}
    @SuppressWarnings("unchecked")
	private class b extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return a((ArrayList[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			a((Void) result);
	    }

		@Override protected void onPreExecute() {}
		@Override protected void onProgressUpdate(Object[] values) {
			a((Void[]) values);
		}
		// handles the scanned list on the calling thread
		protected Void a(ArrayList<Beacon>... beacons) { 
			BeaconProcessService.this.ak = beacons[0];
			BeaconProcessService.this.b(BeaconProcessService.this.ak);
			return null;
		}
		protected void a(Void result) {}
		protected void a(Void... values) {}
    }
	class e implements Runnable{
		public void run(){
			List<Beacon> updatedBeacons=BeaconProcessService.this.e();
			Message m = ac.obtainMessage(2, updatedBeacons);
	        ac.sendMessage(m);
			// Reposts itself with the current aa, e.g. after setUpdateBeaconPeriod(2000) the next
			// delivery follows 2000 ms later.
			ad.postDelayed(af,aa);			
		}
	}
	private void d(Beacon beacon) {
		// Runs on the message thread while holding an, so listener changes wait until delivery
		// finishes.
		synchronized(an) {
			for (BeaconManagerListener listener : am) {
				listener.onNewBeacon(beacon);
			}
		}
	}
	
	private void e(Beacon beacon) {
		synchronized(an) {
			for (BeaconManagerListener listener : am) {
				listener.onGoneBeacon(beacon);
			}
		}
	}
	
	private void a(List<Beacon> beacons) {
		synchronized(an) {
			for (BeaconManagerListener listener : am) {
				// Each listener gets its own copy, so changes one listener makes are not seen by
				// the others.
				listener.onUpdateBeacon(new ArrayList<Beacon>(beacons));
			}
		}
	}
	public void setUpdateBeaconPeriod(long updateBeaconPeriod) {
		this.aa = updateBeaconPeriod;
	}

	public void registerListener(BeaconManagerListener listener) {
		synchronized(an) {
			// Registering replaces any earlier listener, so at most one is held.
			am.clear();
			am.add(listener);
		}
	}

	public void unregisterListener(BeaconManagerListener listener) {
		synchronized(an) {
			am.remove(listener);
		}
	}
	public void setBeaconExitTime(long beaconExitTime) {
		this.ao = beaconExitTime;
	}


	/**
	 * This and the next two setters store the value for a later connection and also apply it at
	 * once if BeaconService is already connected.
	 */
	public void setBackgroundMode(boolean mode) {
		this.aj = mode;
		if(ah != null){
			ah.setBackgroundMode(mode);
		}
	}
	public void setBroadcastKeyMap(HashMap<String, byte[]> broadcastKeyMap) {
		// The map is kept by reference.
		this.R = broadcastKeyMap;
		if(ah != null){
			ah.setBroadcastKeyMap(broadcastKeyMap);
		}
	}
	public void setDeviceManagementEnable(boolean enable) {
		this.S = enable;
		if(ah != null){
			ah.setDeviceManagementEnable(enable);
		}
	}
}
