/*
 * Exercises the message side end to end with Robolectric services wired by hand. A BeaconService
 * radio reports beacons, and the events it starts are fed to IntentProcessorService.
 * BeaconProcessService tracks entry and exit. The results land in AppCache.MESSAGE and then show
 * in the message tab, the search screen and the detail screen. Push broadcasts are sent straight
 * to the app to check how notifications are cached, counted and opened.
 */
package com.calromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.calromex.activity.IndexActivity;
import com.calromex.activity.MessageActivity;
import com.calromex.activity.MessageResultListActivity;
import com.calromex.activity.NewsOrMessageDetailActivity;
import com.calromex.activity.SearchActivity;
import com.calromex.model.TMessage;
import com.midarel.beacon.kit.Beacon;
import com.midarel.beacon.kit.BeaconProcessService;
import com.midarel.beacon.kit.BeaconService;
import com.midarel.beacon.kit.IntentProcessorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Beacons → message modules → local notifications → cached messages → list → detail. */
@RunWith(RobolectricTestRunner.class)
public class BeaconMessagesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * radio is the instance handed out whenever the app binds BeaconService; scan drives it.
	 */
	private BeaconService radio;
	private IntentProcessorService events;
	/**
	 * bps is kept so a test can shorten its beacon exit time.
	 */
	private BeaconProcessService bps;
	/**
	 * startId counts up across delivered events, so each onStartCommand call gets a new id.
	 */
	private int startId;

	/**
	 * Builds the message tab the way the app runs it. The back end is set, both beacon services
	 * are registered ahead of time so the app's binds return these instances, and Bluetooth is on.
	 * MessageActivity is set up as a child of IndexActivity before the looper is drained.
	 */
	private MessageActivity startMessageTab() throws Exception {
		TestSupport.useBackend();
		bindRadio();
		bps = Robolectric.setupService(BeaconProcessService.class);
		// Registering the binder makes a bindService from the app connect to this very service
		// object instead of creating another one.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BeaconProcessService.class),
				bps.onBind(new Intent(app, BeaconProcessService.class)));
		events = Robolectric.setupService(IntentProcessorService.class);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class);
		shadowOf(c.get()).setParent(index);
		c.setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** The host's part: binding BeaconService hands over the radio built here. */
	private void bindRadio() {
		radio = Robolectric.setupService(BeaconService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BeaconService.class), radio.onBind(null));
	}

	/** The radio hears these beacons; the events it raises are delivered. */
	private void scan(Beacon... beacons) {
		// The radio reacts by starting services. The loop drains every started service Intent and
		// delivers only those for IntentProcessorService, in order, dropping the rest.
		radio.onScanned(Arrays.asList(beacons));
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (next.getComponent() != null
					&& next.getComponent().getClassName().equals(IntentProcessorService.class.getName())) {
				events.onStartCommand(next, 0, ++startId);
			}
		}
	}

	/**
	 * Texts of the visible row at the given position in the message tab's list, in view order; the
	 * tests read the module name at 0, the time at 1, the preview at 2 and the unread count at 3.
	 */
	private static List<String> row(MessageActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.list_swipe_receive_message);
		return TestSupport.texts(list.getChildAt(position));
	}

	@Test
	public void reportedBeaconBringsItsModuleMessageAndLeaveNotifiesGoneOnce() throws Exception {
		MessageActivity a = startMessageTab();
		// With one beacon in range, processing adds a push tag made of the module name and the
		// beacon id. It also fetches that module's welcome message into the cache as one unread
		// message.
		scan(new Beacon("0117C5", "key", 1, 1));
		TestSupport.waitFor(() -> JPushInterface.getTags().contains("立案大厅0117C5"));
		TestSupport.waitFor(() -> AppCache.MESSAGE.getMessageListByModuleID(app, 1).size() == 1);
		assertEquals("欢迎来到立案大厅", AppCache.MESSAGE.getMessageListByModuleID(app, 1).get(0).messageTitle);
		assertEquals(1, AppCache.MESSAGE.getUnreadCounter(app));
		// Three seconds of looper time let the tab's posted updates run, so the list shows the
		// cached module.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		List<String> row = row(a, 0);
		assertEquals(Arrays.asList("立案大厅", "请先到取号机取号，按 ...", "1"),
				Arrays.asList(row.get(0), row.get(2), row.get(3)));
		// The time column is relative, so it is matched as 刚刚 or a number of seconds rather than
		// as a fixed text.
		assertTrue(row.get(1), row.get(1).matches("刚刚|\\d+秒前"));
		assertTrue(TestSupport.texts(a.findViewById(R.id.tv_message_jpush_tags)).get(0).contains("立案大厅0117C5"));

		// Tapping the row clears its unread counts and opens the module's messages.
		ListView list = (ListView) a.findViewById(R.id.list_swipe_receive_message);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(0, AppCache.MESSAGE.getUnreadCounterByModuleID(app, 1));
		assertEquals(0, AppCache.MESSAGE.getUnreadCounter(app));
		Intent open = shadowOf(a).getNextStartedActivity();
		MessageResultListActivity results = Robolectric.buildActivity(MessageResultListActivity.class, open)
				.setup().get();
		ListView msgs = (ListView) results.findViewById(android.R.id.list);
		assertEquals(3, msgs.getChildCount()); // header, message 1, footer

		// The beacon leaves: its tag goes, the gone message is notified once and the open list
		// shows it within its 10 s refresh.
		bps.setBeaconExitTime(300);
		// With the exit time cut to 300 ms, sleeping past it makes the next empty scan count the
		// beacon as gone. Leaving removes the tag and caches the module's exit message as its
		// second message.
		Thread.sleep(400);
		scan();
		TestSupport.waitFor(() -> !JPushInterface.getTags().contains("立案大厅0117C5"));
		TestSupport.waitFor(() -> AppCache.MESSAGE.getMessageListByModuleID(app, 1).size() == 2);
		// Ten seconds of looper time cover the result list's refresh interval, after which it
		// shows the header, two messages and the footer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(2, AppCache.MESSAGE.getMessageListByModuleID(app, 1).size());
		assertEquals(4, msgs.getChildCount());
		assertTrue(TestSupport.texts(msgs.getChildAt(1)).contains("感谢您的来访"));
		// Position 2 now holds the first message, because the exit message took position 1 under
		// the header; its detail therefore carries id 1.
		msgs.performItemClick(msgs.getChildAt(2), 2, 0);
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(NewsOrMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(NewsOrMessageDetailActivity.FLAG_MESSAGE, detail.getIntExtra("flag", 0));
		assertEquals(1, ((TMessage) detail.getSerializableExtra("message")).id);
	}

	@Test
	public void unbindingStopsTheProcessServicesPeriodicTasks() {
		bindRadio();
		BeaconProcessService service = Robolectric.setupService(BeaconProcessService.class);
		Intent bind = new Intent(app, BeaconProcessService.class);
		service.onBind(bind);
		shadowOf(Looper.getMainLooper()).idle();
		service.onUnbind(bind);
		shadowOf(Looper.getMainLooper()).idle();
		// Binding posts periodic tasks on the main looper; after unbinding and draining, a next
		// scheduled time of zero means no task is left pending.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/**
	 * Sends a push action as a package-local broadcast carrying the extras JSON, with the alert
	 * text as both alert and message. It then drains the looper so the app's receiver has run
	 * before the caller asserts.
	 */
	private void push(String action, String extras, String alert) {
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extras).putExtra(JPushInterface.EXTRA_ALERT, alert)
				.putExtra(JPushInterface.EXTRA_MESSAGE, alert));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void notificationForTwoModulesCountsOnceOverallAndOpenedStartsTheDetail() throws Exception {
		// The extras list two module ids inside a JSON string. The one notification is cached
		// under each module, and the search list holds one copy per module, yet the overall unread
		// count rises by one only. The message URL is built from the back-end base and the message
		// id.
		String base = TestSupport.useBackend();
		String extras = "{\"messageId\":\"9\",\"messageUrl\":\"\",\"messageTitle\":\"开庭公告\","
				+ "\"messageTime\":\"2015-06-18 08:30:00\",\"messageModuleId\":\"[\\\"1\\\",\\\"2\\\"]\"}";
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras, "今日开庭案件三件");
		assertEquals(1, AppCache.MESSAGE.getUnreadCounter(app));
		for (long module = 1; module <= 2; module++) {
			assertEquals(1, AppCache.MESSAGE.getUnreadCounterByModuleID(app, module));
			TMessage m = AppCache.MESSAGE.getMessageListByModuleID(app, module).get(0);
			assertEquals("今日开庭案件三件", m.messageContent);
			assertEquals(base + "/page/message.html?id=9", m.messageUrl);
		}
		assertEquals(2, AppCache.MESSAGE.getMessageListForSearch(app).size());

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras, "今日开庭案件三件");
		// Opening the notification starts the detail screen from the application context with the
		// parsed message, and the page's WebView loads that message's URL.
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsOrMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(NewsOrMessageDetailActivity.FLAG_MESSAGE, detail.getIntExtra("flag", 0));
		TMessage m = (TMessage) detail.getSerializableExtra("message");
		assertEquals(9, m.id);
		assertEquals("开庭公告", m.messageTitle);
		assertEquals("今日开庭案件三件", m.messageContent);
		NewsOrMessageDetailActivity page = Robolectric.buildActivity(NewsOrMessageDetailActivity.class, detail)
				.setup().get();
		assertEquals(m.messageUrl, shadowOf((WebView) page.findViewById(R.id.wv_detail_webview)).getLastLoadedUrl());

		// A notification without extras, or without module ids, is neither cached nor opened.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null, "无附加数据");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"messageId\":\"10\"}", "无模块");
		assertEquals(1, AppCache.MESSAGE.getUnreadCounter(app));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, "无附加数据");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"messageId\":\"10\"}", "无模块");
		// The earlier detail Intent was already taken off the queue, so null here shows that
		// neither opened push started anything.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void customMessageIsShownOnlyWhileTheIndexIsInFront() {
		// Custom messages are toasted while IndexActivity is resumed; after pause the same
		// broadcast leaves no toast, which the reset makes visible.
		ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"k\":\"v\"}", "法院通知");
		assertEquals("message : 法院通知\nextras : {\"k\":\"v\"}\n", ShadowToast.getTextOfLatestToast());
		index.pause();
		ShadowToast.reset();
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{}", "第二条");
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void deletingARowClearsItsModuleFromTheMessageSearch() throws Exception {
		MessageActivity a = startMessageTab();
		// Two beacons bring two modules with one message each, and a word in both messages finds
		// both. Row order is not fixed, so the test looks for the row whose name is 立案大厅.
		scan(new Beacon("0117C5", "key", 1, 1), new Beacon("0117D2", "key", 1, 2));
		TestSupport.waitFor(() -> AppCache.MESSAGE.getMessageListForSearch(app).size() == 2);
		assertEquals(2, search("导诉").size());
		ListView list = (ListView) a.findViewById(R.id.list_swipe_receive_message);
		TestSupport.waitFor(() -> list.getChildCount() == 2);
		int lobby = row(a, 0).get(0).equals("立案大厅") ? 0 : 1;

		// A long click deletes that row along with its module's cached messages and unread count.
		// The overall count drops from 2 to 1, and search then finds only the other module's
		// message.
		list.getChildAt(lobby).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("诉讼服务中心", row(a, 0).get(0));
		assertTrue(AppCache.MESSAGE.getMessageListByModuleID(app, 1).isEmpty());
		assertEquals(0, AppCache.MESSAGE.getUnreadCounterByModuleID(app, 1));
		assertEquals(1, AppCache.MESSAGE.getUnreadCounter(app));
		List<String> found = search("导诉");
		assertEquals(1, found.size());
		assertEquals("诉讼服务中心办事指引", found.get(0));
	}

	/** Titles of the cached messages the message search finds. */
	private List<String> search(String keyword) {
		// In message mode the search screen looks through the cached messages; the keyword is
		// submitted the way the keyboard's send key does.
		Intent intent = new Intent(app, SearchActivity.class).putExtra("searchType", SearchActivity.FLAG_MESSAGE);
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		EditText input = (EditText) s.findViewById(R.id.input_search_keyword);
		input.setText(keyword);
		input.requestFocus();
		shadowOf(s).setCurrentFocus(input); // the host's part: Robolectric keeps the focus apart
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		ListView results = (ListView) s.findViewById(android.R.id.list);
		List<String> titles = new ArrayList<String>();
		// Only TMessage items are collected, so adapter items of any other type are skipped.
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			Object item = results.getAdapter().getItem(i);
			if (item instanceof TMessage) {
				titles.add(((TMessage) item).messageTitle);
			}
		}
		return titles;
	}
}
