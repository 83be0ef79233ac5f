/*
 * Exercises the index screen and its home tab under Robolectric against the local back-end that
 * TestSupport starts. It covers the advert carousel, the function-grid tiles, the title-bar
 * search, the server switch through SwaplocActivity and the jump into the interact tab's chat
 * form. Tab activities are built by hand and parented to the index through tab(), so clicks inside
 * them reach the real IndexActivity. Results of started activities are fed back by hand with
 * receiveResult. Assertions read both the views and the AppCache values that the server list
 * writes, and fetches run off the main thread, so waits poll through TestSupport.waitFor or a
 * sleep-and-idle loop.
 */
package com.calromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.appkefu.lib.interfaces.KFAPIs;
import com.calromex.activity.IndexActivity;
import com.calromex.activity.InteractActivity;
import com.calromex.activity.MainActivity;
import com.calromex.activity.NewsOrMessageDetailActivity;
import com.calromex.activity.SearchActivity;
import com.calromex.activity.SwaplocActivity;
import com.calromex.model.TAdvert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** The index with its tabs, the home screen and the server switch. */
@RunWith(RobolectricTestRunner.class)
public class IndexHomeTest {

	/**
	 * Application context, used only to read the values AppCache stores.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void homeShowsAdvertsOpensTilesSwitchesServerAndConsults() throws Exception {
		String base = TestSupport.useBackend();
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		MainActivity main = tab(MainActivity.class, index);

		// The carousel starts on the first of the stand-in's five adverts.
		TextView advTitle = main.findViewById(R.id.tv_advert_title);
		// The clock stands still while the adverts arrive, so the 5 s auto-advance cannot run.
		for (int i = 0; i < 1000 && advTitle.getText().length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("全省法院立案登记制改革…", advTitle.getText().toString());
		// The pager holds two more pages than there are adverts: five adverts give a count of 7,
		// the same figure the refetch test checks.
		assertEquals(7, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());

		ViewGroup grid = main.findViewById(R.id.grid_main_function_list);
		// The tile starts the detail screen with FLAG_INDEX and a page address built from the
		// current server base, not a fixed host.
		tile(grid, "法律法规").performClick();
		Intent law = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsOrMessageDetailActivity.class.getName(), law.getComponent().getClassName());
		assertEquals(NewsOrMessageDetailActivity.FLAG_INDEX, law.getIntExtra("flag", 0));
		assertEquals(base + "/page/lawList.html", law.getSerializableExtra("targetUrl"));
		assertEquals("法律法规", law.getSerializableExtra("title"));

		// Server switch: the title bar's name opens the list; another server is chosen.
		TextView serverName = index.findViewById(R.id.tv_index_server_name);
		// "选择" is what the title bar shows before any server has been chosen; the last test reads
		// the same text back as the stored server name.
		assertEquals("选择", serverName.getText().toString());
		serverName.performClick();
		// The name is started for a result with REQUEST_SWAPLOC, so the choice reaches the index
		// only through its activity result.
		IntentForResult asked = shadowOf(index).getNextStartedActivityForResult();
		assertEquals(IndexActivity.REQUEST_SWAPLOC, asked.requestCode);
		// The list is built from the very intent the index sent, and serverList waits until both
		// server rows are shown.
		SwaplocActivity swaploc = serverList(asked.intent);
		ListView list = swaploc.findViewById(R.id.list_swaploc_server_result);
		assertEquals(Arrays.asList("河北省高级人民法院", "石家庄市中级人民法院"), TestSupport.texts(list));
		// Row 1, the second server, is not the current one, so the list stores the new address and
		// both chat group IDs in AppCache, sets RESULT_SERVER_CHANGED and finishes.
		shadowOf(list).performItemClick(1);
		assertEquals(IndexActivity.RESULT_SERVER_CHANGED, shadowOf(swaploc).getResultCode());
		assertTrue(swaploc.isFinishing());
		assertEquals(base.replace("127.0.0.1", "localhost"), AppCache.APP.getAppServerAddress(app));
		assertEquals("sjzzy4consult", AppCache.APP.getAppConsultGroupID(app));
		assertEquals("sjzzy4complain", AppCache.APP.getAppComplainGroupID(app));
		// Robolectric does not deliver results by itself; passing RESULT_SERVER_CHANGED back makes
		// the index rename its title from the newly stored server.
		shadowOf(index).receiveResult(asked.intent, IndexActivity.RESULT_SERVER_CHANGED, null);
		assertEquals("石家庄市中级人民法院", serverName.getText().toString());

		// 在线咨询 selects the interact tab and takes its consult path, with the new server's group.
		InteractActivity interact = tab(InteractActivity.class, index);
		tile(grid, "在线咨询").performClick();
		// Idles so the work the click posts to the main looper runs before the current tab tag is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IndexActivity.TAB_INTERACT, index.getTabHost().getCurrentTabTag());
		// After startChat the group comes from AppCache as written by the server switch, not from
		// the defaults.
		startChat(interact);
		assertEquals("sjzzy4consult", KFAPIs.chatGroupId);
		assertEquals("咨询答疑", KFAPIs.chatTitle);
	}

	@Test
	public void titleBarSearchFollowsTabAndComplainReachesInteract() throws Exception {
		TestSupport.useBackend();
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity index = controller.get();
		// isForeground is static and set while the index is resumed; pausing the controller at the
		// end checks that it is cleared.
		assertTrue(IndexActivity.isForeground);
		TabHost tabs = index.getTabHost();
		View search = index.findViewById(R.id.btn_index_search);
		// The search button reads the current tab: the news tab gives FLAG_NEWS and the message
		// tab gives FLAG_MESSAGE.
		tabs.setCurrentTabByTag(IndexActivity.TAB_NEWS);
		search.performClick();
		Intent intent = shadowOf(index).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(SearchActivity.FLAG_NEWS, intent.getIntExtra("searchType", 0));
		tabs.setCurrentTabByTag(IndexActivity.TAB_MESSAGE);
		search.performClick();
		assertEquals(SearchActivity.FLAG_MESSAGE,
				shadowOf(index).getNextStartedActivity().getIntExtra("searchType", 0));

		tabs.setCurrentTabByTag(IndexActivity.TAB_MAIN);
		MainActivity main = tab(MainActivity.class, index);
		InteractActivity interact = tab(InteractActivity.class, index);
		// With no server switch in this test, the complaint tile uses the default server's
		// complain group.
		tile((ViewGroup) main.findViewById(R.id.grid_main_function_list), "投诉建议").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IndexActivity.TAB_INTERACT, tabs.getCurrentTabTag());
		startChat(interact);
		assertEquals("bmt4complain", KFAPIs.chatGroupId);
		assertEquals("投诉反馈", KFAPIs.chatTitle);

		// Pausing runs onPause, which clears the static foreground flag.
		controller.pause();
		assertFalse(IndexActivity.isForeground);
	}

	@Test
	public void failedAdvertFetchKeepsRefreshingAndOnlyFiveRebuildTheCarousel() throws Exception {
		// The first advert fetch goes to a closed port and fails, so after half a second no
		// adapter has been set.
		TestSupport.pointAtClosedPort();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = main.findViewById(R.id.viewpager);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(pager.getAdapter());

		// The back-end is reachable again: the next refresh, 10 s on, brings the five adverts.
		TestSupport.useBackend();
		// Advancing the paused clock by 10 s reaches the next scheduled refresh, which now finds
		// the back-end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TestSupport.waitFor(() -> pager.getAdapter() != null);
		PagerAdapter five = pager.getAdapter();
		assertEquals(7, five.getCount());

		List<TAdvert> four = new LinkedList<TAdvert>();
		for (int i = 0; i < 4; i++) {
			TAdvert advert = new TAdvert();
			advert.advTitle = "广告" + i;
			four.add(advert);
		}
		// Posts a handler message with what 10000 and a list of four adverts; the adapter stays
		// the same object, so only a five-advert list rebuilds the carousel.
		main.handler.obtainMessage(10000, four).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(five, pager.getAdapter());
	}

	@Test
	public void choosingTheCurrentServerAgainChangesNothing() throws Exception {
		String base = TestSupport.useBackend();
		// Opened directly rather than from the index, so no result is ever delivered back.
		SwaplocActivity swaploc = serverList(new Intent(app, SwaplocActivity.class));
		assertEquals(View.GONE, swaploc.findViewById(R.id.hint_text).getVisibility());
		// Row 0 is the server already in use, so the list finishes with a code other than
		// RESULT_SERVER_CHANGED and AppCache keeps the address, the name "选择" and the default
		// consult group.
		shadowOf((ListView) swaploc.findViewById(R.id.list_swaploc_server_result)).performItemClick(0);
		assertEquals(53002, shadowOf(swaploc).getResultCode());
		assertTrue(swaploc.isFinishing());
		assertEquals(base, AppCache.APP.getAppServerAddress(app));
		assertEquals("选择", AppCache.APP.getAppSelectedServerName(app));
		assertEquals("bmt4consult", AppCache.APP.getAppConsultGroupID(app));
	}

	/** Builds a tab's activity under the index, as the tab host would. */
	private static <T extends Activity> T tab(Class<T> cls, IndexActivity index) {
		// The parent is set on the shadow before setup, so onCreate already sees the index as its
		// parent, as it would inside the tab host.
		ActivityController<T> c = Robolectric.buildActivity(cls);
		shadowOf(c.get()).setParent(index);
		T activity = c.setup().get();
		// Only the interact tab is made the index's current activity, because the consult and
		// complain tiles act on that tab.
		if (activity instanceof InteractActivity) {
			shadowOf(index).setCurrentActivity(activity);
		}
		return activity;
	}

	/**
	 * Returns the first grid child whose texts contain the title, and throws AssertionError when
	 * no tile matches so a renamed tile fails loudly.
	 */
	private static View tile(ViewGroup grid, String title) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (TestSupport.texts(grid.getChildAt(i)).contains(title)) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no tile " + title);
	}

	private static SwaplocActivity serverList(Intent intent) throws Exception {
		SwaplocActivity swaploc = Robolectric.buildActivity(SwaplocActivity.class, intent).setup().get();
		ListView list = swaploc.findViewById(R.id.list_swaploc_server_result);
		// Waits until exactly two rows are shown, the number of servers the back-end lists.
		TestSupport.waitFor(() -> list.getChildCount() == 2);
		return swaploc;
	}

	/** The visitor fills the details form the card opened and connects. */
	private static void startChat(InteractActivity interact) {
		// Cleared first, so the asserts on chatGroupId only pass if this start set it.
		KFAPIs.chatGroupId = null;
		View form = interact.findViewById(R.id.interact_userinfo_layout);
		// The details form must already be open, which shows that the tile took the consult or
		// complain path.
		assertEquals(View.VISIBLE, form.getVisibility());
		((EditText) interact.findViewById(R.id.interact_nickname)).setText("张三");
		((EditText) interact.findViewById(R.id.interact_phone)).setText("13800000000");
		// Pressing start with a nickname and phone filled in sets KFAPIs.chatGroupId and chatTitle
		// for the tile's path.
		interact.findViewById(R.id.btn_interact_userinfo_start).performClick();
	}
}
