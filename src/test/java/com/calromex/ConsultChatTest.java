/*
 * Checks the consult and complain tab inside IndexActivity. KFAPIs' static fields record what the
 * screen passed to the chat library, and AppCache.CONSULT remembers the visitor's details. The
 * first chat asks for name and phone and stores them with the gender; later chats skip the form
 * and reuse them. The group id comes from the value stored for the chosen server. Status
 * broadcasts reach the screen only while it is started.
 */
package com.calromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.appkefu.lib.interfaces.KFAPIs;
import com.calromex.activity.IndexActivity;
import com.calromex.activity.InteractActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Consult / complain: visitor details once, then a chat with the selected server's work group. */
@RunWith(RobolectricTestRunner.class)
public class ConsultChatTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private IndexActivity index;

	@Before
	public void setUp() {
		// These are static fields, so they are set back before each test and no test sees
		// another's values.
		KFAPIs.tagNickname = null;
		KFAPIs.tagSex = null;
		KFAPIs.visitorLoggedIn = false;
		KFAPIs.chatGroupId = null;
		KFAPIs.chatTitle = null;
		KFAPIs.chatFromDetail = null;
		// What choosing a server in SwaplocActivity stores.
		AppCache.APP.putAppConsultGroupID(app, "sjzzy4consult");
		AppCache.APP.putAppComplainGroupID(app, "sjzzy4complain");
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();
	}

	/**
	 * Sets up InteractActivity as a child of the index and marks it as the index's current tab, so
	 * messages handled by the index reach this tab.
	 */
	private ActivityController<InteractActivity> openTab() {
		ActivityController<InteractActivity> c = Robolectric.buildActivity(InteractActivity.class);
		shadowOf(c.get()).setParent(index);
		c.setup();
		shadowOf(index).setCurrentActivity(c.get());
		return c;
	}

	private static void fill(InteractActivity a, String name, String phone) {
		((EditText) a.findViewById(R.id.interact_nickname)).setText(name);
		((EditText) a.findViewById(R.id.interact_phone)).setText(phone);
	}

	private static boolean shown(InteractActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void formOnceThenConsultChatAndLaterComplainChatWithoutForm() {
		InteractActivity first = openTab().get();
		assertTrue(shown(first, R.id.interact_consult_layout));
		assertTrue(shown(first, R.id.interact_complain_layout));
		assertFalse(shown(first, R.id.interact_userinfo_layout));

		first.findViewById(R.id.interact_consult_layout).performClick();
		assertTrue(shown(first, R.id.interact_userinfo_layout));
		assertFalse(shown(first, R.id.interact_consult_layout));
		// Choosing the woman option stores a gender of true and builds the nickname as the name, a
		// space, 女士 and then the phone in brackets.
		fill(first, "张三", "13800000000");
		first.findViewById(R.id.interact_gender_woman).performClick();
		first.findViewById(R.id.btn_interact_userinfo_start).performClick();

		assertEquals("sjzzy4consult", KFAPIs.chatGroupId);
		assertEquals("咨询答疑", KFAPIs.chatTitle);
		assertEquals("该用户来自：咨询答疑", KFAPIs.chatFromDetail);
		assertEquals("张三 女士(13800000000)", KFAPIs.tagNickname);
		assertEquals("女士", KFAPIs.tagSex);
		assertTrue(KFAPIs.visitorLoggedIn);
		assertTrue(AppCache.CONSULT.getConsultDetailInputStatus(app));
		assertEquals("张三", AppCache.CONSULT.getConsultUsername(app));
		assertEquals("13800000000", AppCache.CONSULT.getConsultPhone(app));
		assertTrue(AppCache.CONSULT.getConsultGender(app));

		// A later visit: the home tile 投诉建议 goes through the index to the tab, no form.
		KFAPIs.chatGroupId = null;
		// The chat fields are cleared so the next asserts prove the second chat set them afresh.
		KFAPIs.tagNickname = null;
		InteractActivity second = openTab().get();
		// The complain tile's message to the index's handler opens the complain chat in the
		// current tab; the form is skipped because the details were already saved.
		index.handler.sendEmptyMessage(IndexActivity.ACT_MAIN_BUTTON_COMPLAIN_CLICK);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown(second, R.id.interact_userinfo_layout));
		assertEquals("sjzzy4complain", KFAPIs.chatGroupId);
		assertEquals("投诉反馈", KFAPIs.chatTitle);
		assertEquals("张三 女士(13800000000)", KFAPIs.tagNickname);
	}

	@Test
	public void emptyPhoneToastsAndStartsNothing() {
		InteractActivity a = openTab().get();
		a.findViewById(R.id.interact_complain_layout).performClick();
		fill(a, "李四", "");
		// An empty phone blocks the start: a toast appears, no chat field is set, nothing is
		// stored and the form stays open.
		a.findViewById(R.id.btn_interact_userinfo_start).performClick();

		assertEquals("请输入姓名和联系电话后再连接客服", ShadowToast.getTextOfLatestToast());
		assertNull(KFAPIs.chatGroupId);
		assertNull(KFAPIs.tagNickname);
		assertFalse(KFAPIs.visitorLoggedIn);
		assertFalse(AppCache.CONSULT.getConsultDetailInputStatus(app));
		assertTrue(shown(a, R.id.interact_userinfo_layout));

		// 返回 goes back to the cards; a man's details then start the complain chat.
		a.findViewById(R.id.btn_interact_userinfo_back).performClick();
		assertTrue(shown(a, R.id.interact_complain_layout));
		a.findViewById(R.id.interact_complain_layout).performClick();
		// Leaving the woman option unchosen gives 先生 and a stored gender of false.
		fill(a, "李四", "0311-1234567");
		a.findViewById(R.id.btn_interact_userinfo_start).performClick();
		assertEquals("sjzzy4complain", KFAPIs.chatGroupId);
		assertEquals("李四 先生(0311-1234567)", KFAPIs.tagNickname);
		assertFalse(AppCache.CONSULT.getConsultGender(app));
	}

	@Test
	public void statusBroadcastsReachTheScreenOnlyBetweenStartAndStop() {
		ActivityController<InteractActivity> c = openTab();
		InteractActivity a = c.get();
		ShadowLog.clear();
		KFAPIs.visitorLoggedIn = true;
		// The status check logs the group's state under KFLog, and that log tag is how the test
		// sees what the screen received.
		KFAPIs.checkKeFuIsOnlineAsync("sjzzy4consult", a);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("KFLog").stream()
				.anyMatch(l -> l.msg.equals("客服工作组:online")));

		// Once the screen is paused and stopped, a status broadcast logs nothing; after start it
		// logs again.
		c.pause().stop();
		ShadowLog.clear();
		Intent status = new Intent(KFAPIs.ACTION_WORKGROUP_ONLINESTATUS).putExtra("onlinestatus", "offline");
		app.sendBroadcast(status);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("KFLog").isEmpty());

		c.start();
		app.sendBroadcast(status);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("KFLog").stream().anyMatch(l -> l.msg.equals("offline")));

		// A connection change with no state, and a status with no value, are taken in stride.
		ShadowLog.clear();
		app.sendBroadcast(new Intent("com.appkefu.lib.action.XMPP.CONNECTION_CHANGED"));
		// A status broadcast with no value is logged as offline.
		app.sendBroadcast(new Intent(KFAPIs.ACTION_WORKGROUP_ONLINESTATUS));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("KFLog").stream().anyMatch(l -> l.msg.equals("offline")));
	}
}
