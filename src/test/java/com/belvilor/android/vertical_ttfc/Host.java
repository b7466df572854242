/*
 * Prepares the emulated device for each test and supplies the polling helpers the tests rely on.
 * setUp starts and resets StubServer, grants permissions, registers StatFs figures for the root
 * directory and sets the active network; setNetwork can be called again mid-test to switch
 * networks. idle and waitFor advance the paused main looper in 50 ms steps and also sleep in real
 * time, so the app's background threads get wall-clock time to run and post results back.
 * startNext turns the last recorded activity request into a built activity.
 */
package com.belvilor.android.vertical_ttfc;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

/**
 * The host's part of a device under Robolectric: the manifest's permissions, storage figures, the network,
 * and the stub server standing in for the app's servers.
 */
public final class Host {

	/**
	 * NONE is not a ConnectivityManager type; setNetwork maps it to having no active network.
	 */
	public static final int NONE = -1;

	private Host() {
	}

	public static Application setUp(int netType) {
		// start and reset run on every setUp, so each test begins after a reset of the server.
		StubServer.start();
		StubServer.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_BOOT_COMPLETED);
		// No SD card: the app keeps its files in its cache directory. 4 GB of 4 KB blocks, half of it free.
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 1 << 20, 1 << 19, 1 << 19);
		setNetwork(netType);
		return app;
	}

	/** Under @GraphicsMode(NATIVE) the host's graphics must first be used on the main thread, before the image threads decode. */
	public static void warmNativeGraphics() {
		// A 4x4 ARGB_8888 bitmap holds 64 bytes, exactly the buffer's size. Copying its pixels,
		// encoding it as PNG and decoding it again runs each native path once on the main thread.
		Bitmap warm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		warm.copyPixelsToBuffer(ByteBuffer.allocate(64));
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		warm.compress(Bitmap.CompressFormat.PNG, 100, bo);
		BitmapFactory.decodeStream(new ByteArrayInputStream(bo.toByteArray()));
	}

	/** ConnectivityManager.TYPE_WIFI, TYPE_MOBILE or NONE. */
	public static void setNetwork(int netType) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// NONE clears the active network; any other type gets a connected, available NetworkInfo
		// with subtype 0.
		shadowOf(cm).setActiveNetworkInfo(netType == NONE ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, netType, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Lets the main looper and the app's threads run for about ms milliseconds of clock. */
	public static void idle(long ms) {
		// Each round advances looper time by 50 ms and sleeps 10 ms of real time. idle(500) runs
		// ten rounds, and a value that is not a multiple of 50 rounds up: 120 gives three rounds,
		// or 150 ms of looper time.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			sleep(10);
		}
	}

	/** Runs the main looper until the condition holds; fails after thirty seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// A condition that already holds returns before any idling. The 30 second limit is
		// wall-clock time, not looper time, and exceptions from the condition propagate.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			sleep(20);
		}
	}

	/** Starts the activity that from asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from, Class<T> type) throws Exception {
		// getNextStartedActivity consumes the recorded intent, so a second call sees the start
		// after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when no activity was requested or when the request names a different class.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected a start of " + type.getSimpleName() + ", got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt flag is restored rather than dropped, so a later Thread.sleep on this
			// thread throws at once and the loops keep going without pausing.
			Thread.currentThread().interrupt();
		}
	}
}
