/*
 * Drives the launch path: the splash opens GuideActivity on the first run and SettingActivity
 * after it, and both let the user on to IndexActivity only when Bluetooth and location are on.
 * Bluetooth is set through the shadow of the default adapter, and location through the shadow
 * LocationManager's GPS provider. The screens read both when shown and again when a system screen
 * they started returns, which the tests simulate with receiveResult. Buttons are checked by the
 * drawable resource their background came from, and refusals by the latest toast. The AppCache
 * first-run flag is cleared only when the guide gets through.
 */
package com.calromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calromex.activity.GuideActivity;
import com.calromex.activity.IndexActivity;
import com.calromex.activity.LoadingActivity;
import com.calromex.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Launch: splash, first-run guide or settings check, then the index. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private Context app;
	/**
	 * Kept so each test can switch providers on and off in the middle of its steps.
	 */
	private ShadowLocationManager location;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// The network provider is off in every test, so the GPS provider alone decides whether
		// location counts as on.
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	@Test
	public void guideOnFirstRunWaitsForBothThenSettingsCheckOnNextRun() {
		bluetooth(true);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

		// A fresh app has the first-run flag set, so the splash opens the guide.
		Intent next = splash();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pages = guide.findViewById(R.id.viewpager);
		View ble = guide.findViewById(R.id.btn_guide_two_bluetooth);
		View nav = guide.findViewById(R.id.btn_guide_two_navigation);
		// Bluetooth on shows the checked drawable and location off the unchecked one, read when
		// the guide is created.
		assertEquals(R.drawable.btn_check_on, shownFrom(ble));
		assertEquals(R.drawable.btn_check_off, shownFrom(nav));

		// Location off: confirm names it, jumps back to page 2 and writes nothing.
		confirm(pages);
		assertEquals(app.getString(R.string.nav_not_start), ShadowToast.getTextOfLatestToast());
		// Current item 1 is the second page, the one with the two switches.
		assertEquals(1, pages.getCurrentItem());
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertTrue(AppCache.APP.getAppFirstRunStatus(app));

		// The user turns location on in the system settings opened by the button.
		nav.performClick();
		Intent settings = shadowOf(guide).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The result code is CANCELED, yet the button turns checked because the guide re-reads the
		// provider state rather than trusting the code.
		shadowOf(guide).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(R.drawable.btn_check_on, shownFrom(nav));

		confirm(pages);
		assertEquals(IndexActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// Getting through clears the first-run flag, so the next splash takes the other branch.
		assertFalse(AppCache.APP.getAppFirstRunStatus(app));

		// Next run: the settings check, which goes straight on when both are on.
		next = splash();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		// Both are on, so the settings check moves on to the index at once and finishes.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		assertEquals(IndexActivity.class.getName(),
				shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void settingsCheckEnablesBluetoothAndTogglesItOff() {
		bluetooth(false);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View ble = setting.findViewById(R.id.btn_setting_bluetooth);
		View confirm = setting.findViewById(R.id.btn_setting_confirm);
		// Both off: both buttons unchecked, and confirm names both and starts nothing.
		assertEquals(R.drawable.btn_check_off, shownFrom(ble));
		assertEquals(R.drawable.btn_check_off, shownFrom(setting.findViewById(R.id.btn_setting_navigation)));
		confirm.performClick();
		assertEquals(app.getString(R.string.ble_nav_both_not_start), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(setting).getNextStartedActivity());

		// Bluetooth off: the dialog's start button asks the system, which answers OK.
		ble.performClick();
		startFromDialog();
		Intent request = shadowOf(setting).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// The adapter is enabled before the OK result arrives, so the recheck on return finds it
		// on.
		bluetooth(true);
		shadowOf(setting).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(R.drawable.btn_check_on, shownFrom(ble));
		confirm.performClick();
		// Bluetooth now passes, so the toast names location alone.
		assertEquals(app.getString(R.string.nav_not_start), ShadowToast.getTextOfLatestToast());

		// Bluetooth on: the button turns it off, and confirm then names Bluetooth.
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		setting.findViewById(R.id.btn_setting_navigation).performClick();
		// Location is turned on and the navigation screen's result delivered, so the navigation
		// check refreshes before Bluetooth is tested.
		shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// With Bluetooth on, the button disables the adapter directly, with no dialog.
		ble.performClick();
		assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(R.drawable.btn_check_off, shownFrom(ble));
		confirm.performClick();
		// Location is on, so confirm now names Bluetooth alone and starts nothing.
		assertEquals(app.getString(R.string.ble_not_start), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(setting).getNextStartedActivity());
	}

	@Test
	public void guideBluetoothRefusedOrTurnedOffKeepsTheGuideOpen() {
		bluetooth(true);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pages = guide.findViewById(R.id.viewpager);
		View ble = guide.findViewById(R.id.btn_guide_two_bluetooth);

		// On: the button turns Bluetooth off, so confirm names it.
		ble.performClick();
		assertEquals(R.drawable.btn_check_off, shownFrom(ble));
		confirm(pages);
		assertEquals(app.getString(R.string.ble_not_start), ShadowToast.getTextOfLatestToast());
		assertEquals(1, pages.getCurrentItem());

		// Off: the user accepts the dialog but the system request is refused.
		ble.performClick();
		startFromDialog();
		Intent request = shadowOf(guide).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// The system request is refused, so the guide shows the ble_open_no toast and Bluetooth
		// stays off.
		shadowOf(guide).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(app.getString(R.string.ble_open_no), ShadowToast.getTextOfLatestToast());
		confirm(pages);
		assertNull(shadowOf(guide).getNextStartedActivity());
		// Nothing was started and the first-run flag is still set, so the next launch shows the
		// guide again.
		assertTrue(AppCache.APP.getAppFirstRunStatus(app));
	}

	/** Runs a splash for its 3 s and returns the screen it opens. */
	private Intent splash() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// At 2.9 s nothing has started; the next 200 ms passes the 3 s delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(loading).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(loading.isFinishing());
		return shadowOf(loading).getNextStartedActivity();
	}

	/** Swipes to the last page and taps its confirm button. */
	private static void confirm(ViewPager pages) {
		// Item 3 is the last page, the one holding the confirm button; idling lets the page change
		// settle before the button is looked up.
		pages.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		pages.findViewById(R.id.btn_guide_confirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void startFromDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// In these dialogs the negative button is the one that starts the request to enable
		// Bluetooth.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void bluetooth(boolean on) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
	}

	private static int shownFrom(View button) {
		// getCreatedFromResId gives the resource the background drawable was loaded from, telling
		// the checked and unchecked images apart.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}
}
