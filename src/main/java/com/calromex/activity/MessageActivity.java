/*
 * Shows a swipeable list of message modules tied to nearby beacons, and keeps JPush tags and local
 * notifications in step with which beacons are present. Beacon callbacks pass serial numbers into
 * handleMessage, which starts network threads whose results come back through the shared Handler
 * as the SET, REMOVE and GET codes. handleMessage then updates listItems, the tag set and the
 * stored on-leave messages. A repeating refresh message rebuilds each listed module's preview,
 * time and unread count from AppCache. mTagsCallback writes the outcome of each tag update into a
 * TextView.
 */
package com.calromex.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;

import com.calromex.AppCache;
import com.calromex.R;
import com.calromex.adapter.MessageModuleListAdapter;
import com.calromex.model.TMessage;
import com.calromex.model.TMessageModule;
import com.calromex.network.GetMessageDetailJsonThread;
import com.calromex.network.GetMessageModuleRemoveThread;
import com.calromex.network.GetMessageModuleThread;
import com.calromex.receiver.MyReceiver;
import com.calromex.utils.JPushExampleUtil;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.gson.Gson;
import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.BeaconManagerListener;
import com.midarel.cloud.MidarelManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageActivity extends InstrumentedActivity implements Handler.Callback {

	private MidarelManager midarelManager;
	private static final String TAG = "MessageActivity";
	private TextView jpushTagsView;

	/**
	 * Tags for present modules, each built as the module title followed by its beacon serial
	 * number; always sent to JPush as a whole set.
	 */
	private Set<String> tags;
	/**
	 * Serial numbers already reported as present, so MIDAREL_NEW fires once per serial and
	 * MIDAREL_LEAVE only for a serial seen before.
	 */
	private Set<String> serialNumbers;
	/**
	 * Same list object the adapter displays; new modules are inserted at index 0, so the newest is
	 * on top.
	 */
	private LinkedList<TMessageModule> listItems;
	/**
	 * Last module delivered by a SET or REMOVE result; each such message overwrites it.
	 */
	private TMessageModule module;
	/**
	 * On-leave message per module id, fetched when the module appears and shown as a local
	 * notification when its beacon is gone.
	 */
	private Map<Long, TMessage> onGoneMessageMap;
	/**
	 * Whether that module's on-leave message has been notified; set to false each time a message
	 * is stored, true once it fires.
	 */
	private Map<Long, Boolean> onGoneMessageMapPushStatus;
	private Handler handler;
	private SwipeListView messageSwipeListView;
	private MessageModuleListAdapter messageSwipeListAdapter;
	/**
	 * Result codes read in handleMessage; their messages carry a TMessageModule or TMessage in
	 * obj, and the GET codes also put the module id in arg1.
	 */
	public static final int SET_MESSAGE_MODULE_BY_MIDAREL_SN_SUCCESS = 40001;
	public static final int REMOVE_MESSAGE_MODULE_BY_MIDAREL_SN_SUCCESS = 40002;
	public static final int GET_MESSAGE_MODULE_ON_NEW_MESSAGE_SUCCESS = 40003;
	public static final int GET_MESSAGE_MODULE_ON_GONE_MESSAGE_SUCCESS = 40004;

	public static final String MESSAGE_RECEIVED_ACTION = "com.calromex.MESSAGE_RECEIVED_ACTION";
	private MyReceiver mMessageReceiver;
	/**
	 * Milliseconds, the unit postDelayed takes.
	 */
	private static final int REFRESH_MESSAGE_MODULE_LIST_DELAY = 3000;

	/**
	 * JPUSH_SET_TAGS is used for the delayed retry after a timeout, JPUSH_UPDATE_TAGS after a tag
	 * change; both lead to the same call.
	 */
	private static final int JPUSH_SET_TAGS = 42000;
	private static final int JPUSH_UPDATE_TAGS = 42500;
	private static final int MIDAREL_NEW = 40000;
	private static final int MIDAREL_LEAVE = 41000;
	private static final int REFRESH_MESSAGE_MODULE_LIST = 43000;

	
	/**
	 * 初始化JPush推送SDK
	 */
	private void initJPushService() {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(getApplicationContext());
		// Push is resumed only when JPush reports no connection.
		if (!JPushInterface.getConnectionState(getApplicationContext()))
			JPushInterface.resumePush(getApplicationContext());

		// 时间范围是否进行消息推送。
		JPushInterface.setPushTime(getApplicationContext(), null, 0, 0);

		// 设置统一的样式
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				getApplicationContext());
		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		builder.notificationDefaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		// Registers the style as builder id 0, the id doLocalNotify selects with setBuilderId(0).
		JPushInterface.setPushNotificationBuilder(0, builder);
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 5);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.gc();
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Protected so a subclass can supply another layout; 0 skips setContentView.
		int layoutId = getLayoutId();
		if (layoutId != 0) {
			setContentView(layoutId);
		}

		// Built in onCreate on the main thread, so posted messages reach handleMessage on the main
		// looper.
		handler = new Handler(this);

		// initWidgets must come first: initListens and initActions both use the list view it looks
		// up.
		initWidgets();
		initListens();
		initActions();
		
		initJPushService();
		// Runs after init, replacing the device's tags with a set holding one empty string and a
		// null alias.
		removeAllJPushTagsOnDevice();
	}

	public void initActions() {
		// These collections must exist before startMidarelDeviceService and threadRefreshList,
		// whose callbacks and messages read them.
		tags = new LinkedHashSet<String>();
		serialNumbers = new LinkedHashSet<String>();
		listItems = new LinkedList<TMessageModule>();
		onGoneMessageMap = new LinkedHashMap<Long, TMessage>();
		onGoneMessageMapPushStatus = new LinkedHashMap<Long, Boolean>();

		// The adapter shares listItems, so later list changes only need notifyDataSetChanged.
		messageSwipeListAdapter = new MessageModuleListAdapter(this, listItems);
		messageSwipeListView.setAdapter(messageSwipeListAdapter);
		messageSwipeListAdapter.notifyDataSetChanged();

		startMidarelDeviceService();
		registerMessageReceiver();
		threadRefreshList();
	}

	/**
	 * The thread only sends the first refresh. postDelayed re-posts the same runnable on the
	 * handler, so later refreshes repeat every 3000 ms on the handler's looper until finish() or
	 * onDestroy clears the handler.
	 */
	private void threadRefreshList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(REFRESH_MESSAGE_MODULE_LIST);
				handler.postDelayed(this, REFRESH_MESSAGE_MODULE_LIST_DELAY);
			}
		}).start();
	}

	@SuppressLint("SimpleDateFormat")
	private void doLocalNotify(TMessage msg, long moduleId) {
		JPushLocalNotification localNotification = new JPushLocalNotification();
		localNotification.setBuilderId(0); // 设置通知样式，见推送文档。
		// Scheduled one second after the current time.
		localNotification.setBroadcastTime(System.currentTimeMillis() + 1000);
		localNotification.setContent(msg.messageContent);
		localNotification.setNotificationId(111111111);
		localNotification.setTitle(msg.messageTitle);

		// The extras are serialized by Gson into one JSON object string. messageModuleId is
		// JSON-array text, for example ["12"] for module 12. messageTime is the time of notifying,
		// not the message's own time.
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("messageId", "" + msg.id);
		extras.put("messageUrl", msg.messageUrl);
		extras.put("messageTitle", msg.messageTitle);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		extras.put("messageTime", sdf.format(new Date()));
		extras.put("messageModuleId", "[\"" + moduleId + "\"]");
		Gson gson = new Gson();
		localNotification.setExtras(gson.toJson(extras));
		JPushInterface.addLocalNotification(getApplicationContext(),
				localNotification);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case REFRESH_MESSAGE_MODULE_LIST:
			// The first message AppCache returns for a module becomes its preview. Content longer
			// than 10 characters is cut: a 15-character text keeps its first 10 plus "……", while a
			// 10-character text stays whole. A module with no messages keeps its old preview, but
			// its unread count is still refreshed.
			for (TMessageModule mod : listItems) {
				List<TMessage> list = AppCache.MESSAGE.getMessageListByModuleID(
						getApplicationContext(), mod.id);

				if (list.size() > 0) {
					TMessage m = list.get(0);

					if (m.messageContent != null && m.messageContent.length() > 10)
						mod.moduleContent = m.messageContent.substring(0, 10)
								+ "……";
					else
						mod.moduleContent = m.messageContent;

					mod.moduleTime = m.messageTime;
				}

				mod.moduleUnreadCount = AppCache.MESSAGE
						.getUnreadCounterByModuleID(getApplicationContext(),
								mod.id);
			}
			messageSwipeListAdapter.notifyDataSetChanged();
			return true;
		case GET_MESSAGE_MODULE_ON_GONE_MESSAGE_SUCCESS: {
			// arg1 holds the module id, widened to long for the map key; storing false lets the
			// next REMOVE for this module notify it.
			TMessage msgOnGone = (TMessage) msg.obj;
			if (msgOnGone != null) {
				long moduleId = msg.arg1;
				onGoneMessageMap.put(moduleId, msgOnGone);
				onGoneMessageMapPushStatus.put(moduleId, false);
			}
			return true;
		}
		case GET_MESSAGE_MODULE_ON_NEW_MESSAGE_SUCCESS: {
			// An on-new message is notified as soon as it arrives.
			TMessage msgOnNew = (TMessage) msg.obj;
			if (msgOnNew != null) {
				long moduleId = msg.arg1;
				doLocalNotify(msgOnNew, moduleId);
			}
			return true;
		}
		case SET_MESSAGE_MODULE_BY_MIDAREL_SN_SUCCESS: {
			module = (TMessageModule) msg.obj;
			// Set when a module with the same id is already listed; only an unlisted module is
			// inserted below.
			boolean isexist = false;
			for (TMessageModule module : listItems) {
				if (module.id == this.module.id) {
					isexist = true;
					break;
				}
			}
			// Once an on-leave message is stored for a module, later arrivals start neither fetch.
			// Its on-new and on-leave notifications then each come at most once while this
			// activity lives. The boolean passed to the thread separates the on-new fetch from the
			// on-leave one.
			if (this.module != null
					&& !onGoneMessageMap.containsKey(this.module.id)) {
				
				if(this.module.moduleOnNewMessageId > 0){
					new GetMessageDetailJsonThread(handler,
							this.module.moduleOnNewMessageId, true, this.module.id).start();
				}
				
				if(this.module.moduleOnGoneMessageId > 0){
				// 先主动获取该 online模块 的 gone message
				new GetMessageDetailJsonThread(handler,
						this.module.moduleOnGoneMessageId, false, this.module.id)
						.start();
				}
			}

			// 存在 TMessageModule 对象
			if (this.module != null) {
				// Added even for an already-listed module; the set ignores duplicates, and the
				// whole set is resent.
				tags.add(this.module.moduleTitle + this.module.moduleMidarelSN);
				handler.sendEmptyMessage(JPUSH_UPDATE_TAGS);
			}
			if (this.module != null && !isexist) {

				List<TMessage> list = AppCache.MESSAGE
						.getMessageListByModuleID(getApplicationContext(),
								module.id);
				if (list.size() > 0) {
					TMessage m = list.get(0);

					if (m.messageContent != null && m.messageContent.length() > 10)
						this.module.moduleContent = m.messageContent.substring(
								0, 10) + "……";
					else
						this.module.moduleContent = m.messageContent;

					this.module.moduleTime = m.messageTime;
				}

				this.module.moduleUnreadCount = AppCache.MESSAGE
						.getUnreadCounterByModuleID(getApplicationContext(),
								this.module.id);
				// Preview and unread count are filled in the same way as the refresh before the
				// module goes on top.
				listItems.add(0, this.module);
				messageSwipeListAdapter.notifyDataSetChanged();
			}
			return true;
		}
		case MIDAREL_NEW:
			// Looks up the module for a serial number off the main thread; the result returns as
			// SET_MESSAGE_MODULE_BY_MIDAREL_SN_SUCCESS.
			new GetMessageModuleThread(handler, (String) msg.obj).start();
			return true;

		case REMOVE_MESSAGE_MODULE_BY_MIDAREL_SN_SUCCESS:
			// Leaving drops the module's tag but leaves it in listItems; only a back-view swipe
			// removes the row.
			module = (TMessageModule) msg.obj;
			tags.remove(module.moduleTitle + module.moduleMidarelSN);
			if (this.onGoneMessageMap != null) {
				TMessage msgModuleGone = onGoneMessageMap.get(module.id);
				// 如果有 gone message 内容，则做本地通知
				if (msgModuleGone != null
						&& onGoneMessageMapPushStatus.get(module.id) == false) {
					doLocalNotify(msgModuleGone, module.id);
					onGoneMessageMapPushStatus.put(module.id, true);
				}
			}
			handler.sendEmptyMessage(JPUSH_UPDATE_TAGS);
			return true;
		case MIDAREL_LEAVE:
			new GetMessageModuleRemoveThread(handler, (String) msg.obj).start();
			return true;
		case JPUSH_SET_TAGS:
			// The message's obj is not read; the current tags field is sent, so a delayed retry
			// carries the latest set.
			JPushInterface.setAliasAndTags(getApplicationContext(), null, tags,
					mTagsCallback);
			return true;
		case JPUSH_UPDATE_TAGS:
			JPushInterface.setAliasAndTags(getApplicationContext(), null, tags,
					mTagsCallback);
			return true;
		default:
			break;
		}
		return false;
	}

	private void removeAllJPushTagsOnDevice() {
		Set<String> initTags = new LinkedHashSet<String>();
		initTags.add("");
		JPushInterface.setAliasAndTags(getApplicationContext(), null, initTags,
				mTagsCallback);
	}

	/**
	 * Gives the same answer as serialNumbers.contains(midarelSN).
	 */
	private boolean isAlreadyAddMidarel(String midarelSN) {
		if (serialNumbers.size() > 0) {
			Iterator<String> iterator = serialNumbers.iterator();
			while (iterator.hasNext()) {
				String sn = iterator.next();
				if (sn.equals(midarelSN))
					return true;
			}
		}
		return false;
	}

	private void startMidarelDeviceService() {
		midarelManager = MidarelManager.getInstance(getApplicationContext());
		BeaconManagerListener beaconManagerListener = new BeaconManagerListener() {

			@Override
			public void onUpdateBeacon(ArrayList<Beacon> beacons) {
				// Only serial numbers not yet recorded raise MIDAREL_NEW. handleMessage is called
				// directly here, so it runs on whichever thread delivers the beacon callback, not
				// through the handler queue.
				for (Beacon beacon : beacons) {

					if (isAlreadyAddMidarel(beacon.getSerialNumber())) {
					} else {
						Message msg = new Message();
						serialNumbers.add(beacon.getSerialNumber());
						msg.obj = beacon.getSerialNumber();
						msg.what = MIDAREL_NEW;
						handleMessage(msg);
					}
				}
			}

			@Override
			public void onNewBeacon(Beacon beacon) {
				// Same rule as onUpdateBeacon for a single beacon.
				if (isAlreadyAddMidarel(beacon.getSerialNumber())) {
				} else {
					Message msg = new Message();
					serialNumbers.add(beacon.getSerialNumber());
					msg.obj = beacon.getSerialNumber();
					msg.what = MIDAREL_NEW;
					handleMessage(msg);
				}
			}

			@Override
			public void onGoneBeacon(Beacon beacon) {
				// Only known serials raise MIDAREL_LEAVE; removing the serial first lets a later
				// sighting count as new again.
				if (isAlreadyAddMidarel(beacon.getSerialNumber())) {
					Message msg = new Message();
					serialNumbers.remove(beacon.getSerialNumber());
					msg.obj = beacon.getSerialNumber();
					msg.what = MIDAREL_LEAVE;
					handleMessage(msg);

				}
			}
		};
		midarelManager.setBeaconManagerListener(beaconManagerListener);
		// The service starts only if Bluetooth is on at this moment; otherwise the listener is set
		// but nothing starts. Start failures are only printed.
		if (midarelManager.isBluetoothEnabled()) {
			// 开启云服务
			midarelManager.setCloudServiceEnable(true);
			try {
				midarelManager.startService();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected int getLayoutId() {

		return R.layout.message_layout;
	}

	protected void initListens() {
		messageSwipeListView
				.setSwipeListViewListener(new BaseSwipeListViewListener() {
					@Override
					public void onClickFrontView(int position) {
						super.onClickFrontView(position);

						// position indexes listItems directly, so it must match the adapter order.
						TMessageModule module = listItems.get(position);
						Intent intent = new Intent(MessageActivity.this,
								MessageResultListActivity.class);

						Bundle bundle = new Bundle();
						// 清除掉该未读模块的未读信息数
						int count = AppCache.MESSAGE
								.getUnreadCounterByModuleID(
										getApplicationContext(), module.id);
						// 全局消息计数减去该模块的未读数
						int globalCount = AppCache.MESSAGE
								.getUnreadCounter(getApplicationContext())
								- count;
						if (globalCount < 0) {
							globalCount = 0;
						}
						AppCache.MESSAGE.putMessageModuleCounter(
								getApplicationContext(), globalCount);
						AppCache.MESSAGE.putMessageModuleCounterByModuleID(
								getApplicationContext(), module.id, 0);

						// The tapped module is passed whole to MessageResultListActivity.
						bundle.putSerializable("messageModule", module);
						intent.putExtras(bundle);
						startActivity(intent);
					}

					@Override
					public void onClickBackView(final int position) {
						super.onClickBackView(position);
						// Deletes the module's stored messages, adjusts the counters the same way
						// as a tap, and resets its preview fields. Dropping its serial means the
						// next beacon report for it raises MIDAREL_NEW and brings the row back.
						TMessageModule module = listItems.get(position);

						// 删除本地消息资源
						AppCache.MESSAGE.clearMessageList(
								getApplicationContext(), module.id);
						// 清除掉该未读模块的未读信息数
						int count = AppCache.MESSAGE
								.getUnreadCounterByModuleID(
										getApplicationContext(), module.id);
						// 全局消息计数减去该模块的未读数
						int globalCount = AppCache.MESSAGE
								.getUnreadCounter(getApplicationContext())
								- count;
						if (globalCount < 0) {
							globalCount = 0;
						}
						AppCache.MESSAGE.putMessageModuleCounter(
								getApplicationContext(), globalCount);
						AppCache.MESSAGE.putMessageModuleCounterByModuleID(
								getApplicationContext(), module.id, 0);

						module.moduleContent = "";
						module.moduleTime = null;
						module.moduleUnreadCount = 0;

						listItems.remove(module);
						serialNumbers.remove(module.moduleMidarelSN);
						messageSwipeListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onStartOpen(int position, int action,
							boolean right) {
						// Closing opened rows before one opens keeps at most one row swiped open.
						messageSwipeListView.closeOpenedItems();
						super.onStartOpen(position, action, right);
					}

					@Override
					public void onListChanged() {
						messageSwipeListView.closeOpenedItems();
						super.onListChanged();
					}
				});
	}

	protected void initWidgets() {

		jpushTagsView = (TextView) findViewById(R.id.tv_message_jpush_tags);
		messageSwipeListView = (SwipeListView) findViewById(R.id.list_swipe_receive_message);
	}

	@Override
	protected void onResume() {
		// Resumes push on every return to the foreground.
		JPushInterface.resumePush(getApplicationContext());
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 注销消息接受对象
		unregisterReceiver(mMessageReceiver);
		// The beacon service is stopped, and pending messages are cleared, including the repeating
		// refresh runnable.
		midarelManager.stopService();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Clearing here as well stops the refresh loop as soon as the activity is finishing,
		// before onDestroy.
		handler.removeCallbacksAndMessages(null);
		super.finish();
	}

	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			String tagstr;
			String hintstr;
			switch (code) {
			// Code 0 is handled as success; the accepted tags are listed one per line in
			// jpushTagsView.
			case 0:
				logs = "Set tag and alias success , size= " + tags.size();
				Log.i(TAG, logs);
				tagstr = "";
				for (String item : tags) {
					tagstr += "\n" + item;
				}
				hintstr = "有效的JPUSH标签：" + tagstr;
				jpushTagsView.setText(hintstr);
				break;
			// Handled as a timeout, as the log says; the same tags are retried after 1000 × 60 ms,
			// that is 60 s, only while a network connection is reported.
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (JPushExampleUtil.isConnected(getApplicationContext())) {
					handler.sendMessageDelayed(
							handler.obtainMessage(JPUSH_SET_TAGS, tags),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				tagstr = "";
				for (String item : tags) {
					tagstr += "\n" + item;
				}
				hintstr = "设置TAG时网络连接失效 (本次包含tag:\n\n" + tagstr + ")";
				jpushTagsView.setText(hintstr);
				break;
			// Any other code is logged as an error and shown with the tags that were sent.
			default:
				logs = "Failed with errorCode = " + code;
				tagstr = "";
				for (String item : tags) {
					tagstr += "\n" + item;
				}
				hintstr = "设置TAG时出现错误，代码" + code + "(本次包含tag:\n\n" + tagstr + ")";
				jpushTagsView.setText(hintstr);
				Log.e(TAG, logs);
				break;
			}
		}
	};

	public void registerMessageReceiver() {
		mMessageReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Listens for MESSAGE_RECEIVED_ACTION at system-high priority; the matching unregister is
		// in onDestroy.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

}
