/*
 * Tests the news tab, its module strip and module settings, the home tiles that open
 * NewsFromMainActivity on a subset of modules, and the search screen for news and for pushed
 * messages. Each test starts the local back-end and an IndexActivity that every tab activity is
 * parented to. Disabled modules are saved in AppCache.NEWS, so a second tab built in the same test
 * shows the saved choice. Lists are read through the title views in their rows and compared with
 * waitFor, so each check waits for the fetch behind it. Swipes and long presses are built from raw
 * MotionEvents, with the paused looper advanced by hand.
 */
package com.calromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.calromex.activity.*;
import com.calromex.model.TNews;
import com.calromex.model.TNewsModule;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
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

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * All ten modules in the order the strip shows them when none are disabled.
	 */
	private static final List<String> ALL_MODULES = Arrays.asList("法院新闻", "通知公告", "审判动态",
			"信息公开指南", "诉讼指南", "旁听指南", "立案指南", "执行指南", "文书样式", "诉讼热线");

	private IndexActivity index;

	@Before
	public void setUp() throws Exception {
		TestSupport.useBackend();
		// Built once per test and used as the parent of every tab and as the source of search
		// intents.
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
	}

	@Test
	public void newsTabShowsModulesSwitchesThemAndOpensNews() throws Exception {
		NewsActivity news = newsTab();
		// With nothing disabled the strip shows all modules, and the list loads the first module's
		// news.
		assertEquals(ALL_MODULES, bar(news));
		waitForTitles(news, "省法院召开全省法院执行工作会议", "诉讼服务中心新增自助服务终端", "法院开放日迎来百名市民代表");

		AdapterView<?> bar = news.findViewById(R.id.list_news_module_horizontal);
		// Item 2 is 审判动态; choosing it replaces the list with that module's news.
		bar.performItemClick(bar.getChildAt(2), 2, 2);
		waitForTitles(news, "一起民间借贷纠纷案件公开宣判", "劳动争议案件调解成功率稳步提升");

		ListView list = newsList(news);
		// Position 2 with id 1 is the second news row, since position 0 is the header.
		list.performItemClick(list.getChildAt(2), 2, 1);
		Intent detail = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsOrMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(NewsOrMessageDetailActivity.FLAG_NEWS, detail.getIntExtra("flag", 0));
		assertEquals("劳动争议案件调解成功率稳步提升", ((TNews) detail.getSerializableExtra("news")).newsTitle);

		// A fling to the left over the list moves on to the next module.
		long t = SystemClock.uptimeMillis();
		// x runs 280, 180, 40 within 60 ms, a fast leftward fling that moves to the module after
		// 审判动态.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 180, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 40, 200, 0));
		waitForTitles(news, "裁判文书公开说明", "审判流程信息公开说明");

		// An upward fling scrolls the list: it fetches nothing, so the news stay though the
		// server is now out of reach.
		TestSupport.pointAtClosedPort();
		t = SystemClock.uptimeMillis();
		// y runs 500, 400, 150, an upward fling; the server was made unreachable first, so any
		// fetch would have emptied the list, and unchanged titles show none was made.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 190, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 180, 150, 0));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		waitForTitles(news, "裁判文书公开说明", "审判流程信息公开说明");

		// A module whose fetch fails shows an empty list, not the last module's news.
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		waitForTitles(news);
	}

	@Test
	public void disabledModuleStaysOutAfterReloadAndCanBeEnabledAgain() throws Exception {
		NewsActivity news = newsTab();
		news.findViewById(R.id.btn_news_module_config).performClick();
		// Item 1 of the enabled grid is 通知公告; the long press moves it to the disabled grid.
		longPress(news.findViewById(R.id.grid_news_module_enabled), 1);
		// The press only disables: the settings stay open and no other module is opened.
		assertEquals(View.VISIBLE, news.findViewById(R.id.layout_newslayout_newsmoduleconfig).getVisibility());
		assertEquals(Arrays.asList("通知公告"), TestSupport.texts(news.findViewById(R.id.grid_news_module_disabled)));

		// A fresh tab reads the saved disabled list, so 通知公告 is missing from its strip.
		NewsActivity later = newsTab();
		List<String> expected = new ArrayList<String>(ALL_MODULES);
		expected.remove("通知公告");
		assertEquals(expected, bar(later));

		later.findViewById(R.id.btn_news_module_config).performClick();
		GridView disabled = later.findViewById(R.id.grid_news_module_disabled);
		TestSupport.waitFor(() -> disabled.getChildCount() == 1);
		// Tapping a disabled module enables it again, and it is appended at the end of the strip.
		disabled.performItemClick(disabled.getChildAt(0), 0, 0);
		expected.add("通知公告");
		TestSupport.waitFor(() -> bar(later).equals(expected));
	}

	@Test
	public void lastEnabledModuleCannotBeDisabled() throws Exception {
		NewsActivity news = newsTab();
		news.findViewById(R.id.btn_news_module_config).performClick();
		GridView enabled = news.findViewById(R.id.grid_news_module_enabled);
		// Each long press on item 0 disables the first module left, so nine presses leave only
		// 诉讼热线.
		for (int i = 0; i < 9; i++) {
			longPress(enabled, 0);
		}
		// The tenth press would leave none enabled, so it is refused with a toast and nothing is
		// saved.
		longPress(enabled, 0);
		assertEquals("至少需要启用一个分类！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("诉讼热线"), TestSupport.texts(enabled));
		assertEquals(9, AppCache.NEWS.getNewsDisableModuleList(RuntimeEnvironment.getApplication()).size());

		// The server then drops the one enabled module: every module it offers is disabled. The
		// tab loads with none enabled and fetches nothing, also on leaving the settings.
		List<TNewsModule> disabled = AppCache.NEWS.getNewsDisableModuleList(RuntimeEnvironment.getApplication());
		disabled.add((TNewsModule) enabled.getAdapter().getItem(0));
		// Written straight into AppCache, since the screen itself refuses to disable the last
		// module.
		AppCache.NEWS.putNewsDisableModuleList(RuntimeEnvironment.getApplication(), disabled);
		NewsActivity none = openNewsTab();
		GridView noneDisabled = none.findViewById(R.id.grid_news_module_disabled);
		// Once loaded, all ten modules sit in the disabled grid and the enabled grid is empty.
		TestSupport.waitFor(() -> noneDisabled.getAdapter() != null && noneDisabled.getAdapter().getCount() == 10);
		assertEquals(0, ((GridView) none.findViewById(R.id.grid_news_module_enabled)).getAdapter().getCount());
		none.findViewById(R.id.btn_news_module_config).performClick();
		none.findViewById(R.id.btn_news_module_config_quit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bar(none).isEmpty());

		// Before the modules have loaded (here they never do), leaving the settings loads nothing.
		TestSupport.pointAtClosedPort();
		NewsActivity unloaded = openNewsTab();
		unloaded.findViewById(R.id.btn_news_module_config).performClick();
		unloaded.findViewById(R.id.btn_news_module_config_quit).performClick();
		// Quitting the settings before any modules arrived still returns to the news list layout.
		assertEquals(View.VISIBLE, unloaded.findViewById(R.id.layout_newslayout_newslist).getVisibility());
	}

	@Test
	public void guideTileShowsTheGuideModulesInTitleOrder() throws Exception {
		Activity guide = fromHomeTile("便民指南");
		waitForTitles(guide, "网上立案操作说明", "民事案件立案须知");
		// The guide tile's strip holds five guide modules, in an order that differs from the
		// server's.
		assertEquals(Arrays.asList("立案指南", "诉讼指南", "执行指南", "旁听指南", "信息公开指南"), bar(guide));

		Activity hotline = fromHomeTile("诉讼热线");
		waitForTitles(hotline, "各业务部门联系电话", "诉讼服务热线12368");
		assertEquals(Arrays.asList("诉讼热线"), bar(hotline));

		// A title that names none of the server's modules shows an empty strip and fetches nothing.
		Intent other = new Intent(RuntimeEnvironment.getApplication(), NewsFromMainActivity.class)
				.putExtra("moduleTitle", "执行公开");
		Activity none = Robolectric.buildActivity(NewsFromMainActivity.class, other).setup().get();
		AdapterView<?> strip = none.findViewById(R.id.list_news_module_horizontal);
		TestSupport.waitFor(() -> strip.getAdapter() != null);
		assertTrue(bar(none).isEmpty());
	}

	@Test
	public void newsSearchReportsTheServersMatches() throws Exception {
		SearchActivity search = searchFrom(IndexActivity.TAB_NEWS);
		submit(search, "样式");
		TextView count = search.findViewById(R.id.tv_search_result_count);
		waitForTitles(search, "授权委托书样式", "强制执行申请书样式", "民事起诉状样式");
		// The count line quotes the keyword and the number of matches.
		assertEquals("您搜索 “样式” 共找到 3 条结果：", count.getText().toString());

		TestSupport.pointAtClosedPort();
		submit(search, "样式");
		waitForTitles(search);
		// A failed fetch shows the zero-result wording for news, and the list empties.
		assertEquals("您搜索 “样式” 没有找到任何对应新闻。", count.getText().toString());

		submit(search, "");
		// An empty keyword hides the result list altogether.
		assertEquals(View.GONE, search.findViewById(R.id.list_search_result_pullrefresh).getVisibility());
	}

	@Test
	public void messageSearchLooksThroughPushedMessages() throws Exception {
		push(1, "欢迎来到立案大厅", "请先到取号机取号，按叫号顺序到窗口办理立案。");
		push(5, "法庭纪律提示", "请将手机调至静音，旁听期间不得录音录像。");
		SearchActivity search = searchFrom(IndexActivity.TAB_MESSAGE);
		TextView count = search.findViewById(R.id.tv_search_result_count);

		submit(search, "静音");
		// Only the second message's alert contains 静音, so the count is 1 and its title shows in
		// the list.
		assertEquals("您搜索 “静音” 共找到 1 条结果：", count.getText().toString());
		assertTrue(TestSupport.texts(newsList(search)).contains("法庭纪律提示"));

		submit(search, "缴费");
		// With no match the wording speaks of messages, because the search came from the message
		// tab.
		assertEquals("您搜索 “缴费” 没有找到任何对应消息。", count.getText().toString());
	}

	private NewsActivity newsTab() throws Exception {
		NewsActivity news = openNewsTab();
		// newsTab waits for a non-empty strip; openNewsTab does not, for tests where the strip
		// stays empty.
		TestSupport.waitFor(() -> bar(news).size() > 0);
		return news;
	}

	private NewsActivity openNewsTab() {
		ActivityController<NewsActivity> tab = Robolectric.buildActivity(NewsActivity.class);
		shadowOf(tab.get()).setParent(index);
		return tab.setup().get();
	}

	private Activity fromHomeTile(String title) throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
		shadowOf(c.get()).setParent(index);
		MainActivity main = c.setup().get();
		GridView grid = main.findViewById(R.id.grid_main_function_list);
		TestSupport.waitFor(() -> grid.getChildCount() > 0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Clicks every tile whose texts contain the title, then builds the next screen from
			// the intent the home tab started.
			if (TestSupport.texts(grid.getChildAt(i)).contains(title)) grid.getChildAt(i).performClick();
		}
		return Robolectric.buildActivity(NewsFromMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private SearchActivity searchFrom(String tab) {
		// The search type comes from the current tab of the index when the button is pressed.
		index.getTabHost().setCurrentTabByTag(tab);
		index.findViewById(R.id.btn_index_search).performClick();
		return Robolectric.buildActivity(SearchActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
	}

	private static void submit(Activity search, String keyword) {
		EditText input = search.findViewById(R.id.input_search_keyword);
		input.requestFocus();
		// The host's record of the focused view (the screen asks for it to hide the keyboard).
		shadowOf(search).setCurrentFocus(input);
		input.setText(keyword);
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Idles so results the search posts to the main looper are shown before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A notification as the push service delivers it to the app. */
	private static void push(long id, String title, String alert) {
		Context app = RuntimeEnvironment.getApplication();
		// The broadcast is limited to the app's package; the extra is a single-quoted JSON string
		// that carries the message id and title.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_ALERT, alert).putExtra(JPushInterface.EXTRA_EXTRA,
						"{'messageModuleId':'[\"1\"]','messageId':'" + id + "','messageUrl':'','messageTitle':'"
								+ title + "','messageTime':'2015-06-18 08:30:00'}"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger held on an item past the long-press time, then lifted. */
	private static void longPress(AdapterView<?> view, int position) throws Exception {
		TestSupport.waitFor(() -> view.getChildCount() > position);
		View child = view.getChildAt(position);
		// The touch lands 5 px inside the child's top-left corner, so it hits that item.
		float x = child.getLeft() + 5, y = child.getTop() + 5;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding 800 ms on the paused clock passes the long-press timeout before the finger
		// lifts; the second idle runs the work the press posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
	}

	private static List<String> bar(Activity activity) {
		return TestSupport.texts(activity.findViewById(R.id.list_news_module_horizontal));
	}

	private static ListView newsList(Activity activity) {
		// The search screen and the news tab keep their lists under different ids.
		int id = activity instanceof SearchActivity ? R.id.list_search_result_pullrefresh : R.id.list_news_pullrefresh;
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Waits until the list's rows show exactly these news titles. */
	private static void waitForTitles(Activity activity, String... titles) throws Exception {
		TestSupport.waitFor(() -> titles(newsList(activity)).equals(Arrays.asList(titles)));
	}

	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.newslist_title_viewholder);
			if (title != null) {
				out.add(title.getText().toString());
			}
		}
		return out;
	}
}
