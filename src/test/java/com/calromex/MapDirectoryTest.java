/*
 * Tests the map directory: MapActivity's level-1 list and keyword search, MapResultListActivity's
 * level-2 lists, the MapDetailActivity screen with its call and link actions and floor plan, and
 * the list adapter's row reuse. Data comes from the local back-end. Rows are read from the
 * pull-to-refresh list's inner ListView through their title view, and waitForRows polls until the
 * titles equal the expected list exactly, with order kept. Detail screens are opened by mapId,
 * with FLAG_OPEN_MAPPIC choosing whether the floor plan shows at once. marker() finds the plan's
 * red marker by scanning the bitmap's pixels.
 */
package com.calromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calromex.activity.IndexActivity;
import com.calromex.activity.MapActivity;
import com.calromex.activity.MapDetailActivity;
import com.calromex.activity.MapResultListActivity;
import com.calromex.adapter.MapSearchResultListAdapter;
import com.calromex.model.TMap;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone tall enough to show the whole level-1 list
public class MapDirectoryTest {

	/**
	 * Level-1 titles in list order; list position 0 is the header, so position 1 is 诉讼服务中心 (101)
	 * and position 2 is 立案大厅 (102).
	 */
	private static final List<String> LEVEL1 = Arrays.asList("诉讼服务中心", "立案大厅", "审判法庭", "信访接待室", "执行局");

	private String base;

	@Before
	public void setUp() throws Exception {
		base = TestSupport.useBackend();
	}

	@Test
	public void directoryListsSearchesClearsAndOpens() throws Exception {
		MapActivity map = mapTab();
		waitForRows(map, LEVEL1);

		search(map, "审判");
		waitForRows(map, Arrays.asList("审判法庭", "第一审判庭", "第二审判庭"));
		View clear = map.findViewById(R.id.input_search_clear);
		assertEquals(View.VISIBLE, clear.getVisibility());
		// The clear button appears once text is typed; pressing it empties the keyword and brings
		// back the level-1 list.
		clear.performClick();
		waitForRows(map, LEVEL1);
		assertEquals("", ((EditText) map.findViewById(R.id.input_search_keyword)).getText().toString());

		// Row 2, 立案大厅, opens its detail by mapId, while row 1, 诉讼服务中心, opens a level-2 list
		// carrying the whole TMap.
		Intent detail = tapRow(map, 2);
		assertEquals(MapDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102L, detail.getSerializableExtra("mapId"));

		Intent level2 = tapRow(map, 1);
		assertEquals(MapResultListActivity.class.getName(), level2.getComponent().getClassName());
		assertEquals(101L, ((TMap) level2.getSerializableExtra("mapResult")).id);
		Activity list = Robolectric.buildActivity(MapResultListActivity.class, level2).setup().get();
		// The level-2 screen is titled with its parent's name and lists that parent's children.
		assertEquals("诉讼服务中心", ((TextView) list.findViewById(R.id.tv_title_center)).getText().toString());
		waitForRows(list, Arrays.asList("导诉台", "诉讼材料收转窗口", "律师服务室"));
		assertEquals(202L, tapRow(list, 2).getSerializableExtra("mapId"));
	}

	@Test
	public void searchWithoutMatchEmptiesTheListAndSaysSo() throws Exception {
		MapActivity map = mapTab();
		waitForRows(map, LEVEL1);
		search(map, "食堂");
		waitForRows(map, new ArrayList<String>());
		// A search with no match empties the list and also shows a toast.
		assertEquals("没有搜索到相关结果……", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailShowsThePlaceAndCallsAndOpensItsLink() throws Exception {
		MapDetailActivity detail = detail(102L, false);
		// Waits until the title appears anywhere in the window, which shows the detail fetch has
		// been applied.
		TestSupport.waitFor(() -> TestSupport.texts(detail.getWindow().getDecorView()).contains("立案大厅"));
		String link = base + "/page/caseFiling.html";
		assertEquals(Arrays.asList("立案大厅", "办公楼一层西侧", "0311-86001201", link, "办理民事、行政、刑事自诉案件的立案登记，接收起诉材料。"),
				Arrays.asList(text(detail, R.id.tv_title_center), text(detail, R.id.tv_map_detail_address),
						text(detail, R.id.tv_map_detail_phone), text(detail, R.id.tv_map_detail_link),
						text(detail, R.id.tv_map_detail_description)));
		ImageView icon = detail.findViewById(R.id.iv_map_detail_icon);
		// The place's icon is fetched separately and counts as loaded once the image shows a
		// 320-wide bitmap.
		TestSupport.waitFor(() -> bitmapWidth(icon.getDrawable()) == 320);

		detail.findViewById(R.id.tv_map_detail_phone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// The phone line starts ACTION_CALL with a tel: URI built from the shown number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0311-86001201", call.getDataString());

		detail.findViewById(R.id.tv_map_detail_link).performClick();
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());

		// A secure link opens too.
		MapDetailActivity secure = detail(206L, false);
		TestSupport.waitFor(() -> text(secure, R.id.tv_title_center).equals("执行接待室"));
		secure.findViewById(R.id.tv_map_detail_link).performClick();
		// An https address is opened as given, just like the plain http one.
		assertEquals("https://example.org/zhixing.html", shadowOf(secure).getNextStartedActivity().getDataString());
	}

	@Test
	public void searchClearAndTapsBeforeTheServerAnswers() throws Exception {
		TestSupport.pointAtClosedPort();
		MapActivity map = mapTab();
		search(map, "审判");
		// Against the closed port the failed search shows the same toast as a search with no
		// match.
		TestSupport.waitFor(() -> "没有搜索到相关结果……".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.useBackend();
		search(map, "审判");
		waitForRows(map, Arrays.asList("审判法庭", "第一审判庭", "第二审判庭"));
		map.findViewById(R.id.input_search_clear).performClick();
		// Level 1 never loaded when the tab opened against the closed port, so clearing the search
		// leaves an empty list.
		waitForRows(map, new ArrayList<String>());

		// The detail has not arrived: phone and link say they cannot be opened.
		TestSupport.pointAtClosedPort();
		// The detail never arrives, so the phone and link clicks only show toasts and start
		// nothing.
		MapDetailActivity detail = detail(102L, false);
		detail.findViewById(R.id.tv_map_detail_phone).performClick();
		assertEquals("无法拨打此号码……", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.tv_map_detail_link).performClick();
		assertEquals("链接格式有误，请联系客服……", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aRecycledRowShowsNoEarlierAddress() {
		TMap withAddress = new TMap();
		withAddress.mapTitle = "立案大厅";
		withAddress.mapAddress = "办公楼一层西侧";
		withAddress.mapDetailId = 1;
		TMap withoutAddress = new TMap();
		withoutAddress.mapTitle = "导诉台";
		withoutAddress.mapAddress = "";
		withoutAddress.mapDetailId = 3;
		MapSearchResultListAdapter adapter = new MapSearchResultListAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(withAddress, withoutAddress), false);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		// The adapter reuses the given convertView and returns the same row object.
		assertEquals(row, adapter.getView(1, row, parent));
		// The second place's empty address must overwrite the text the recycled row showed for the
		// first.
		assertFalse(TestSupport.texts(row).contains("办公楼一层西侧"));
	}

	@Test
	public void placeWithoutLinkOrFloorPlanOnlySaysSo() throws Exception {
		MapDetailActivity noLink = detail(104L, false);
		TestSupport.waitFor(() -> text(noLink, R.id.tv_title_center).equals("信访接待室"));
		noLink.findViewById(R.id.tv_map_detail_link).performClick();
		// Place 104 has no link, so the click shows the format toast and starts nothing.
		assertEquals("链接格式有误，请联系客服……", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(noLink).getNextStartedActivity());

		MapDetailActivity noPlan = detail(203L, false);
		TestSupport.waitFor(() -> text(noPlan, R.id.tv_title_center).equals("律师服务室"));
		noPlan.findViewById(R.id.layout_detail_topinfo).performClick();
		// Place 203 has no floor plan: the toast shows and the plan overlay stays hidden.
		assertEquals("未找到地图数据……", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, noPlan.findViewById(R.id.layout_detail_showdeployimage).getVisibility());
	}

	@Test
	public void topInfoShowsTheFloorPlanWithTheBeaconMarked() throws Exception {
		MapDetailActivity detail = detail(102L, false);
		TestSupport.waitFor(() -> text(detail, R.id.tv_title_center).equals("立案大厅"));
		detail.findViewById(R.id.layout_detail_topinfo).performClick();
		// The toast shows while the plan is fetched; marker() then waits for the 600-wide picture.
		assertEquals("正在获取地图数据……", ShadowToast.getTextOfLatestToast());
		// 0117C5 at (10, 10) of a 60 x 40 plan on a 600 x 400 picture: point (100, 100); the
		// 24 px marker stands centred on it.
		assertEquals(new Rect(88, 76, 112, 100), marker(detail));

		// With the plan shown, the title bar's back button hides the overlay and does not finish
		// the activity.
		detail.findViewById(R.id.layout_title_left).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.layout_detail_showdeployimage).getVisibility());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void arrivingWithTheMapFlagShowsTheFloorPlanAtOnce() throws Exception {
		// 信访接待室: 0117F3 at (50, 12.5) gives point (500, 125).
		assertEquals(new Rect(488, 101, 512, 125), marker(detail(104L, true)));
	}

	// ---------------------------------------------------------------- helpers

	private static MapActivity mapTab() {
		// An index is built so the map tab can be parented to it as it would be inside the tab
		// host.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class);
		shadowOf(c.get()).setParent(index);
		return c.setup().get();
	}

	private static MapDetailActivity detail(long mapId, boolean openPicture) {
		// FLAG_OPEN_MAPPIC true shows the floor plan as soon as the detail arrives, without a tap.
		Intent intent = new Intent().putExtra("mapId", mapId).putExtra("FLAG_OPEN_MAPPIC", openPicture);
		return Robolectric.buildActivity(MapDetailActivity.class, intent).setup().get();
	}

	private static void search(MapActivity map, String keyword) {
		EditText input = map.findViewById(R.id.input_search_keyword);
		input.requestFocus();
		// The host's focused view is set by hand before the keyboard's send action runs the
		// search.
		shadowOf(map).setCurrentFocus(input);
		input.setText(keyword);
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	private static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.list_search_result_pullrefresh)).getRefreshableView();
	}

	private static Intent tapRow(Activity activity, int position) {
		ListView list = list(activity);
		// The id passed is position minus 1, matching the item index behind the header row.
		list.performItemClick(list.getChildAt(position), position, position - 1);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void waitForRows(Activity activity, List<String> titles) throws Exception {
		TestSupport.waitFor(() -> rows(list(activity)).equals(titles));
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Children without the title view, such as the header, are skipped, so only data rows are
		// compared.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.map_search_result_viewholder_title);
			if (title != null) {
				out.add(title.getText().toString());
			}
		}
		return out;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int bitmapWidth(Drawable drawable) {
		// Gives 0 for a missing or non-bitmap drawable, so waits keep polling instead of failing.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
	}

	/** Waits for the floor plan to show and returns the bounds of the red marker drawn on it. */
	private static Rect marker(MapDetailActivity detail) throws Exception {
		ImageView plan = detail.findViewById(R.id.iv_deploy_image);
		TestSupport.waitFor(() -> bitmapWidth(plan.getDrawable()) == 600);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_detail_showdeployimage).getVisibility());
		Bitmap bitmap = ((BitmapDrawable) plan.getDrawable()).getBitmap();
		// The box starts inverted (left at the width, right at -1), so the first red pixel sets
		// it, and right above 0 later proves one was found.
		Rect box = new Rect(bitmap.getWidth(), bitmap.getHeight(), -1, -1);
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Matches the marker's exact colour; right and bottom are exclusive (x + 1), so a
				// 24 px marker centred at x 100 with its bottom edge at y 100 gives 88, 76, 112,
				// 100.
				if (bitmap.getPixel(x, y) == 0xffd32f2f) {
					box.set(Math.min(box.left, x), Math.min(box.top, y), Math.max(box.right, x + 1), Math.max(box.bottom, y + 1));
				}
			}
		}
		assertTrue("no marker drawn", box.right > 0);
		return box;
	}
}
