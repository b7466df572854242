package com.belvilor.android.vertical_ttfc;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ExecutorService;

/**
 * The app as the tests start it: WaquApplication in a process of its own. Robolectric runs every test in
 * one JVM with a fresh Application and data directory, so the singletons that a new process would not
 * have yet are dropped before the app starts, and the tables are opened anew on the new database once
 * the app has set its upgrade listener. The dropped singletons' threads are stopped, as the old process's
 * would have ended with it.
 */
public class TestApp extends WaquApplication {

	private static final String FRAMEWORK = "com.belvilor.android.framework.";

	private static final String[] SINGLETONS = {
			FRAMEWORK + "domain.DatabaseManager#instance", FRAMEWORK + "service.DataService#instance",
			FRAMEWORK + "service.VideoExpireder#instance", FRAMEWORK + "net.VideoBgDownloader#singleton",
			FRAMEWORK + "net.NetworkService#instance", FRAMEWORK + "analytics.Analytics#instance",
			FRAMEWORK + "lib.VideoLib#instance", FRAMEWORK + "lib.VideoWebAPI#instance",
			FRAMEWORK + "utils.NetworkUtil#sConnectivityManager",
			"com.belvilor.android.vertical_ttfc.tables.HistorySearchTable#mInstance" };

	private static final String[] TABLE_HOLDERS = {
			"EventTable$EventTableHolder", "PrepDownloadVideoTable$PrepDownloadVideoTableHolder",
			"HistoryVideoTable$HistoryVideoTableHolder", "Preferences$PreferencesHolder",
			"ChannelTable$ChannelTableHolder", "FavoriteVideoTable$FavoriteVideoTableHolder",
			"ScanVideoTable$ScannedVideoTableHolder", "VideoStatusTable$VideoStatusTableHolder" };

	@Override
	public void onCreate() {
		try {
			for (String singleton : SINGLETONS) {
				String[] parts = singleton.split("#");
				Field field = staticField(Class.forName(parts[0]), parts[1]);
				Object old = field.get(null);
				if (old != null) {
					stopThreads(old);
				}
				field.set(null, null);
			}
			super.onCreate();
			for (String holder : TABLE_HOLDERS) {
				Class<?> holderClass = Class.forName(FRAMEWORK + "domain.tables." + holder);
				Field instance = staticField(holderClass, "instance");
				Constructor<?> constructor = instance.getType().getDeclaredConstructor();
				constructor.setAccessible(true);
				instance.set(null, constructor.newInstance());
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void stopThreads(Object old) throws Exception {
		if (old.getClass().getSimpleName().equals("VideoBgDownloader")) {
			old.getClass().getMethod("stop").invoke(old);
		}
		for (Field field : old.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			Object value = field.get(old);
			if (value instanceof ExecutorService) {
				((ExecutorService) value).shutdownNow();
			} else if (value instanceof Handler && ((Handler) value).getLooper() != Looper.getMainLooper()) {
				((Handler) value).getLooper().quit();
			}
		}
	}

	private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
