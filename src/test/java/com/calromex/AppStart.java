/*
 * Drives the app's start path under Robolectric, as a user would see it. Bluetooth and GPS are
 * switched on first so the guide does not stop on them. Each screen is then built from the Intent
 * the previous screen started, and its visible texts are printed. The home screen's content comes
 * from the back end, so the test waits for the function grid and the advert title to fill before
 * printing.
 */
package com.calromex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.calromex.activity.GuideActivity;
import com.calromex.activity.IndexActivity;
import com.calromex.activity.LoadingActivity;
import com.calromex.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start command (README): the app on its host, Robolectric, against the back-end stand-in.
 * Splash, then the first-run guide with Bluetooth and location on, then the home screen.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("back-end stand-in: " + TestSupport.useBackend());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		show("启动页", loading);
		// Advancing the main looper 3 s lets the splash screen's delayed start of the next screen
		// run, after which getNextStartedActivity holds that Intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Intent next = shadowOf(loading).getNextStartedActivity();
		Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		show("引导页", guide);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3);
		// Paging to index 3 and idling lets the pager show that page, so its confirm button can be
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.btn_guide_confirm).performClick();

		next = shadowOf(guide).getNextStartedActivity();
		final IndexActivity index = Robolectric.buildActivity(IndexActivity.class, next).setup().get();
		show("主框架", index);
		// MainActivity runs as a tab inside IndexActivity, so its parent is set before setup; code
		// run during setup can then already reach the index.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class);
		shadowOf(home.get()).setParent(index);
		final MainActivity main = home.setup().get();
		TestSupport.waitFor(() -> ((GridView) main.findViewById(R.id.grid_main_function_list))
				.getChildCount() > 0 && !TestSupport.texts(main.getWindow().getDecorView()).isEmpty());
		TestSupport.waitFor(() -> TestSupport.texts(main.findViewById(R.id.tv_advert_title)).size() > 0);
		show("首页", main);
	}

	private static void show(String name, Activity activity) {
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		for (String text : TestSupport.texts(activity.getWindow().getDecorView())) {
			System.out.println("   " + text.replace('\n', ' '));
		}
	}
}
