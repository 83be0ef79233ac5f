/*
 * Helpers the Robolectric tests share. useBackend starts one BackendServer for the whole JVM and
 * stores its base URL through AppCache; pointAtClosedPort stores an address with no listener
 * instead. Tests call one of them before building activities. waitFor pumps the main looper until
 * an asynchronous result shows up, and texts collects visible text so tests can find views by what
 * they display.
 */
package com.calromex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.BackendServer;

/** Shared by the tests and the start command: the back-end stand-in, waiting, and screen texts. */
public final class TestSupport {

	/**
	 * Static, so every test class in the JVM reuses the one server; it is started lazily here and
	 * never stopped.
	 */
	private static BackendServer server;

	/** Starts the back-end stand-in once on a free loopback port and points the app at it. */
	public static String useBackend() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port, so baseUrl() is only known after start.
			server = BackendServer.start(0);
		}
		Application app = RuntimeEnvironment.getApplication();
		AppCache.APP.putAppServerAddress(app, server.baseUrl());
		AppConstants.SERVER_URL_BASEPATH();
		return server.baseUrl();
	}

	/** Points the app at a loopback port nothing listens on, so every fetch fails. */
	public static void pointAtClosedPort() throws Exception {
		// Binding port 0 yields a free port number; closing the socket right away leaves nothing
		// listening on it.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		AppCache.APP.putAppServerAddress(RuntimeEnvironment.getApplication(),
				"http://127.0.0.1:" + socket.getLocalPort() + "/Sys_Module_Web");
	}

	/**
	 * Runs the main looper along with real time until the condition holds (network threads post
	 * to it), at most 10 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idleFor advances the paused main looper's clock by 20 ms and runs what it posts,
			// which is where network threads deliver results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition true on the last
			// pass still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Gives background threads real time to make progress between looper passes.
			Thread.sleep(5);
		}
	}

	/** The texts of the shown text views below a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A GONE or INVISIBLE view hides its whole subtree, since children are only visited below
		// this check.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts are skipped, so the list holds only text that is actually shown.
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Depth-first pre-order: a parent's own text comes before its children's, in child
				// index order.
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}
}
