/*
 * Robolectric tests that drive the app's web-based screens against the local BackendServer. Each
 * test builds real activities, clicks views, and reads either the next Intent from the activity
 * shadow or the URL the WebView shadow last loaded. setUp points the app at the server before any
 * activity exists and clears the last recorded share. Several tests chain screens by feeding one
 * activity's started Intent into Robolectric.buildActivity for the next. The helpers build the
 * home screen and wait for its function grid to fill, click a tile by its text, and compare the
 * last share with expected values.
 */
package com.calromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;

import com.calromex.activity.AndroidURLSchemeActivity;
import com.calromex.activity.DocumentSignActivity;
import com.calromex.activity.MainActivity;
import com.calromex.activity.MapDetailActivity;
import com.calromex.activity.NewsOrMessageDetailActivity;
import com.calromex.activity.TimerActivity;
import com.calromex.model.TAdvert;
import com.calromex.model.TMessage;
import com.calromex.model.TNews;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.OauthHelper;

import java.io.Serializable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Web pages: detail pages, sharing, the bianmintong: scheme, document sign-for, case query and filing. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * Server base URL with a trailing slash; relative links and image paths from the app are
	 * expected to appear as base plus the relative part.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		base = TestSupport.useBackend() + "/";
		// Cleared per test so that an assertion cannot pick up a share posted by an earlier test.
		UMSocialService.lastPosted = null;
	}

	@Test
	public void advertFromHomeLoadsBasePathLinkAndSharesToQQ() throws Exception {
		final MainActivity main = home();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The banner adapter and its pages arrive only after the advert list is fetched from the
		// server.
		TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		TAdvert advert = (TAdvert) next.getSerializableExtra("advert");
		// The served advert link is relative, so the next assertion proves the detail screen
		// prefixes it with base.
		assertFalse(advert.advLink.startsWith("http"));

		NewsOrMessageDetailActivity detail = detail(next);
		assertEquals(base + advert.advLink, loadedUrl(detail));
		detail.findViewById(R.id.iv_title_right_icon_share).performClick();
		detail.findViewById(R.id.layout_share_qq).performClick();
		// Title, link and picture of an advert all go out as base plus their relative paths.
		assertPosted(SHARE_MEDIA.QQ, advert.advTitle, base + advert.advLink, base + advert.advImgUrl);
		// After posting, the share panel is hidden again.
		assertEquals(View.GONE, detail.findViewById(R.id.layout_share).getVisibility());
	}

	@Test
	public void newsMessageAndPageShareWhatTheyShowAndWeiboSignsInFirst() {
		TNews news = new TNews();
		news.newsTitle = "新闻";
		news.newsUrl = "http://example.org/news/1.html";
		news.newsPictureUrl = "images/n1.png";
		NewsOrMessageDetailActivity detail = detail(extras(NewsOrMessageDetailActivity.FLAG_NEWS, "news", news));
		assertEquals(news.newsUrl, loadedUrl(detail));
		// performClick runs the listener even while the share panel is hidden, so the share icon
		// need not be opened first here.
		detail.findViewById(R.id.layout_share_wechat).performClick();
		// An absolute news URL is used unchanged, while the relative picture path still gets base
		// prefixed.
		assertPosted(SHARE_MEDIA.WEIXIN, "新闻", news.newsUrl, base + "images/n1.png");

		TMessage message = new TMessage();
		message.messageTitle = "消息";
		message.messageUrl = "http://example.org/message/2.html";
		detail = detail(extras(NewsOrMessageDetailActivity.FLAG_MESSAGE, "message", message));
		assertEquals(message.messageUrl, loadedUrl(detail));
		detail.findViewById(R.id.layout_share_wechatcircle).performClick();
		// A message without a picture shares an empty image URL, not null.
		assertPosted(SHARE_MEDIA.WEIXIN_CIRCLE, "消息", message.messageUrl, "");

		Intent page = extras(NewsOrMessageDetailActivity.FLAG_INDEX, "targetUrl", "http://example.org/law.html");
		page.putExtra("title", "法律法规");
		detail = detail(page);
		assertEquals("http://example.org/law.html", loadedUrl(detail));
		// Precondition: Weibo is not yet authorised, so the click below must authorise before
		// posting.
		assertFalse(OauthHelper.isAuthenticated(detail, SHARE_MEDIA.SINA));
		detail.findViewById(R.id.iv_title_right_icon_share).performClick();
		detail.findViewById(R.id.layout_share_weibo).performClick();
		assertEquals("授权完成", ShadowToast.getTextOfLatestToast());
		assertTrue(OauthHelper.isAuthenticated(detail, SHARE_MEDIA.SINA));
		assertEquals(SHARE_MEDIA.SINA, UMSocialService.lastPosted.platform);
		// For Weibo the text carries the title in 《》, a fixed phrase and the page URL, unlike the
		// other platforms, which send title and link separately.
		assertEquals("《法律法规》 来自河北法院便民通 http://example.org/law.html", UMSocialService.lastPosted.text);
		assertEquals("", UMSocialService.lastPosted.imageUrl);
		assertEquals(View.GONE, detail.findViewById(R.id.layout_share).getVisibility());
	}

	@Test
	public void pageLinksRouteBySchemeAndMapLinkReachesMapDetail() {
		NewsOrMessageDetailActivity detail = detail(extras(NewsOrMessageDetailActivity.FLAG_INDEX, "targetUrl", "http://example.org/a.html"));
		WebView webView = (WebView) detail.findViewById(R.id.wv_detail_webview);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// Returning true means the WebView does not load the bianmintong: URL itself; the raw URI
		// is forwarded to AndroidURLSchemeActivity under the extra "uri".
		assertTrue(client.shouldOverrideUrlLoading(webView, "bianmintong://mapdetail.do?parentId=7"));
		Intent scheme = shadowOf(detail).getNextStartedActivity();
		assertEquals(AndroidURLSchemeActivity.class.getName(), scheme.getComponent().getClassName());
		assertEquals("bianmintong://mapdetail.do?parentId=7", scheme.getStringExtra("uri"));
		AndroidURLSchemeActivity schemeActivity = Robolectric.buildActivity(AndroidURLSchemeActivity.class, scheme)
				.setup().get();
		Intent map = shadowOf(schemeActivity).getNextStartedActivity();
		assertEquals(MapDetailActivity.class.getName(), map.getComponent().getClassName());
		// Traced: parentId=7 in the query becomes the Long 7 under mapId, with FLAG_OPEN_MAPPIC
		// set, and the scheme screen finishes after forwarding.
		assertEquals(Long.valueOf(7L), map.getSerializableExtra("mapId"));
		assertTrue(map.getBooleanExtra("FLAG_OPEN_MAPPIC", false));
		assertTrue(schemeActivity.isFinishing());

		// The return value is not checked here; only the ACTION_VIEW intent carrying the same tel:
		// URI matters.
		client.shouldOverrideUrlLoading(webView, "tel:031187937000");
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals(Uri.parse("tel:031187937000"), call.getData());

		client.shouldOverrideUrlLoading(webView, "http://example.org/b.html");
		// A plain http link starts no activity and is loaded in the same WebView.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("http://example.org/b.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void documentSignNeedsBothFieldsThenOpensDownloadPage() throws Exception {
		MainActivity main = home();
		tile(main, "文书签收");
		DocumentSignActivity sign = Robolectric.buildActivity(DocumentSignActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) sign.findViewById(R.id.input_idnum_documentsign)).setText("130102198001010011");
		sign.findViewById(R.id.btn_submit_documentsign).performClick();
		assertEquals("请输入证件号和签名码后再进行签收", ShadowToast.getTextOfLatestToast());
		// With only the ID number filled, a toast asks for both fields and nothing is started.
		assertNull(shadowOf(sign).getNextStartedActivity());

		((EditText) sign.findViewById(R.id.input_signcode_documentsign)).setText("A1B2");
		sign.findViewById(R.id.btn_submit_documentsign).performClick();
		Intent view = shadowOf(sign).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Only the scheme of the opened page is checked, not its full URL.
		assertEquals("http", view.getData().getScheme());
	}

	@Test
	public void caseQueryNeedsBothFieldsThenOpensQueryPage() throws Exception {
		MainActivity main = home();
		tile(main, "案件查询");
		TimerActivity timer = Robolectric.buildActivity(TimerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// TimerActivity serves both case query and case filing; the tile chosen decides which form
		// shows, so query hides the filing section.
		assertTrue(TestSupport.texts(timer.findViewById(R.id.tv_title_center)).contains("案件查询"));
		assertEquals(View.GONE, timer.findViewById(R.id.layout_timer_filing).getVisibility());
		((EditText) timer.findViewById(R.id.input_casenumber_timer)).setText("(2015)冀民一终字第12号");
		timer.findViewById(R.id.btn_query_timer).performClick();
		assertEquals("请输入案号和查询密码后再进行查询", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(timer).getNextStartedActivity());

		((EditText) timer.findViewById(R.id.input_password_timer)).setText("8x6q");
		timer.findViewById(R.id.btn_query_timer).performClick();
		Intent next = shadowOf(timer).getNextStartedActivity();
		assertEquals(NewsOrMessageDetailActivity.FLAG_INDEX, next.getIntExtra("flag", 0));
		assertEquals("案件查询", next.getStringExtra("title"));
		String url = next.getStringExtra("targetUrl");
		// caseNumber must be the first parameter of the query page under base.
		assertTrue(url, url.startsWith(base + "page/caseQuery.html?caseNumber="));
		Uri uri = Uri.parse(url);
		// Parsing the URL back returns the exact case number, brackets and Chinese included, so
		// the values survive encoding.
		assertEquals("(2015)冀民一终字第12号", uri.getQueryParameter("caseNumber"));
		assertEquals("8x6q", uri.getQueryParameter("password"));
		// The detail screen loads the built URL unchanged.
		assertEquals(url, loadedUrl(detail(next)));

		// The left side of the title bar finishes the screen.
		timer.findViewById(R.id.layout_title_left).performClick();
		assertTrue(timer.isFinishing());
	}

	@Test
	public void caseFilingHidesQueryFormAndOpensFilingPage() throws Exception {
		MainActivity main = home();
		tile(main, "掌上立案");
		TimerActivity timer = Robolectric.buildActivity(TimerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, timer.findViewById(R.id.layout_timer_query).getVisibility());
		timer.findViewById(R.id.btn_filing_timer).performClick();
		Intent next = shadowOf(timer).getNextStartedActivity();
		// The filing form opens a fixed page under base with no parameters.
		assertEquals(base + "page/caseFiling.html", next.getStringExtra("targetUrl"));
	}

	/**
	 * Builds the home screen and waits until the function grid has children, which come from the
	 * server.
	 */
	private static MainActivity home() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = (GridView) main.findViewById(R.id.grid_main_function_list);
		TestSupport.waitFor(() -> grid.getChildCount() > 0);
		return main;
	}

	/**
	 * Clicks the first grid cell whose visible texts include name; fails the test if no cell shows
	 * it.
	 */
	private static void tile(MainActivity main, String name) {
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.grid_main_function_list);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (TestSupport.texts(grid.getChildAt(i)).contains(name)) {
				grid.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no tile " + name);
	}

	/**
	 * The extra key must match what NewsOrMessageDetailActivity reads for that flag, such as
	 * "news", "message" or "targetUrl".
	 */
	private static Intent extras(int flag, String key, Serializable value) {
		return new Intent(RuntimeEnvironment.getApplication(), NewsOrMessageDetailActivity.class)
				.putExtra("flag", flag).putExtra(key, value);
	}

	private static NewsOrMessageDetailActivity detail(Intent intent) {
		return Robolectric.buildActivity(NewsOrMessageDetailActivity.class, intent).setup().get();
	}

	/**
	 * The last URL passed to the detail WebView's load call, as recorded by its shadow.
	 */
	private static String loadedUrl(Activity detail) {
		return shadowOf((WebView) detail.findViewById(R.id.wv_detail_webview)).getLastLoadedUrl();
	}

	/**
	 * Compares the last recorded share with the expected platform, title, target link and picture
	 * URL, in that order.
	 */
	private static void assertPosted(SHARE_MEDIA platform, String title, String link, String picture) {
		UMSocialService.Posted posted = UMSocialService.lastPosted;
		assertEquals(platform, posted.platform);
		assertEquals(title, posted.title);
		assertEquals(link, posted.targetUrl);
		assertEquals(picture, posted.imageUrl);
	}
}
