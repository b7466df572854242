/*
 * Tests background work under Robolectric: flushing stored analytics events, push polling by
 * AlarmReceiver, the zero-traffic reminder notification, and what boot and network changes start.
 * Its static helpers read shared state for other test classes: alarms and trigger read the shadow
 * AlarmManager, stored reads the event table, and atHour sets the local hour by changing the
 * default time zone, which restoreZone puts back after each test.
 */
package com.belvilor.android.vertical_ttfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.analytics.Event;
import com.belvilor.android.framework.analytics.EventSender;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.EventTable;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.polling.AlarmReceiver;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_ttfc.components.DownloadService;
import com.belvilor.android.vertical_ttfc.components.EventFlushService;
import com.belvilor.android.vertical_ttfc.config.Constants;
import com.belvilor.android.vertical_ttfc.config.Settings;
import com.belvilor.android.vertical_ttfc.ui.activities.LaunchActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubserver.StubServer;

/** Jobs 21-24: analytics flush, push polling, zero-traffic reminder, boot and network changes. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * The action of the push polling alarm; boot schedules it every 3600000 ms.
	 */
	private static final String RA = "com.belvilor.android.vertical.RA_ACTION";
	private static final int WIFI = ConnectivityManager.TYPE_WIFI, MOBILE = ConnectivityManager.TYPE_MOBILE;
	/**
	 * Captured when the instance is made, before the test runs, so restoreZone can undo atHour.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Makes the local hour h (half an hour in) through the default time zone. */
	public static void atHour(int h) {
		// Chooses a zone offset that puts local time at h:30. At 09:00 UTC and h = 10, (36000000 +
		// 1800000 - 32400000) gives 5400000, i.e. UTC+1:30 and a local time of 10:30; the + day %
		// day step keeps the value positive.
		long day = 86400000L, off = ((h * 3600000L + 1800000L - System.currentTimeMillis() % day) % day + day) % day;
		// Offsets past half a day are taken back by a day to stay within ±12 hours: h = 23 at
		// 09:00 UTC gives 52200000, which becomes -34200000, UTC-9:30, with the local time 23:30
		// of the previous day.
		TimeZone.setDefault(new SimpleTimeZone((int) (off > day / 2 ? off - day : off), "T"));
	}

	/** The scheduled alarms as "target interval", target being the component's simple name or the action. */
	public static List<String> alarms() {
		List<String> list = new ArrayList<String>();
		Context app = RuntimeEnvironment.getApplication();
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			// Alarms aimed at a component are named by its class name after the last dot;
			// broadcast alarms with no component are named by their action.
			String c = i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName().replaceFirst(".*\\.", "");
			list.add(c + " " + a.interval);
		}
		return list;
	}

	/**
	 * Returns the trigger time of the first alarm whose component text contains target, or -1 if
	 * none matches.
	 */
	public static long trigger(String target) {
		Context app = RuntimeEnvironment.getApplication();
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (String.valueOf(shadowOf(a.operation).getSavedIntent().getComponent()).contains(target)) {
				return a.triggerAtTime;
			}
		}
		return -1;
	}

	public static String stored() {
		// Long.MAX_VALUE as the bound reads every stored event.
		return EventTable.getInstance().getAllEventsFromMaxTimestamp(Long.MAX_VALUE).toString();
	}

	private static boolean polled() {
		return StubServer.requests().contains("GET www.site.example/m/and/v/ttfc/push.json");
	}

	@Test
	public void flushSendsStoredEventsAndKeepsThemWhenNotSent() throws Exception {
		Host.setUp(WIFI);
		// The event is stored on another thread, so the test waits before starting the flush
		// service.
		Analytics.getInstance().event("lh", "k:v");
		Host.waitFor("the event stored", () -> stored().contains("type:lh"));
		Robolectric.buildService(EventFlushService.class).create().startCommand(0, 1);
		Host.waitFor("the batch", () -> !StubServer.eventBatches().isEmpty());
		Map<String, String> batch = StubServer.eventBatches().get(0);
		assertTrue(batch.get("events"), batch.get("events").matches("type:lh,ts:\\d+,k:v,id:\\d+.*"));
		// The client field must carry app name, version, partner id and package id in this order.
		assertTrue(batch.get("client"), batch.get("client").contains(",app:ttfc,appv:1.0,pid:100001,pkg:ttfc01"));
		Host.waitFor("the sent events cleared", () -> !stored().contains("type:lh"));

		// With no network the flush posts nothing and stores an "nws" event instead.
		Host.setNetwork(Host.NONE);
		StubServer.reset();
		Robolectric.buildService(EventFlushService.class).create().startCommand(0, 2);
		Host.waitFor("the nws event", () -> stored().contains("type:nws"));
		String offline = stored();
		Host.idle(300);
		assertTrue(StubServer.eventBatches().isEmpty());

		Host.setNetwork(WIFI);
		// A sender with empty client info makes StubServer refuse the post, so the test can check
		// that events not sent stay stored.
		Analytics.getInstance().setEventSender(new EventSender() {
			@Override
			public boolean send(String clientInfo, String events) {
				return super.send("", events);
			}
		});
		Robolectric.buildService(EventFlushService.class).create().startCommand(0, 3);
		Host.waitFor("the refused post", () -> StubServer.requests().contains("POST stat.site.example/m/and/events"));
		Host.idle(300);
		assertTrue(StubServer.eventBatches().isEmpty());
		// The events stored while offline must all still be there after the refused post.
		assertTrue(stored(), stored().contains(offline.substring(1, offline.length() - 1)));

		Analytics.getInstance().setEventSender(new EventSender());
		for (int i = 0; i < 500; i++) {
			Analytics.getInstance().getEventCache().insertEvent(new Event("many"));
		}
		int before = EventTable.getInstance().getAllEventsFromMaxTimestamp(Long.MAX_VALUE).size();
		Analytics.getInstance().flush();
		Host.waitFor("the sent events cleared", () -> EventTable.getInstance().getAllEventsFromMaxTimestamp(Long.MAX_VALUE).size() < before);
		// before is over 500 because earlier events remain, yet the single batch holds exactly 500
		// events split by ";", and only those 500 are cleared.
		assertEquals(500, StubServer.eventBatches().get(0).get("events").split(";").length);
		assertEquals(before - 500, EventTable.getInstance().getAllEventsFromMaxTimestamp(Long.MAX_VALUE).size());
	}

	@Test
	public void pushPollsInDayHoursAndCatchesUpOnce() throws Exception {
		Application app = Host.setUp(WIFI);
		// At 10:30 local an alarm broadcast polls push.json and leaves no catch-up flag.
		atHour(10);
		app.sendBroadcast(new Intent(RA));
		Host.waitFor("push.json", BackgroundTest::polled);
		assertNull(Preferences.getInstance().get("push_flag_has"));

		StubServer.reset();
		Host.setNetwork(Host.NONE);
		new AlarmReceiver().onReceive(app, new Intent(RA));
		new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
		// An alarm with no network can't poll, so it sets the flag, and a power-connected
		// broadcast leaves it set.
		assertNotNull(Preferences.getInstance().get("push_flag_has"));
		Host.setNetwork(MOBILE);
		new AlarmReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Regaining a connection clears the flag and polls once to catch up.
		assertNull(Preferences.getInstance().get("push_flag_has"));
		Host.waitFor("the catch-up", BackgroundTest::polled);
		StubServer.reset();
		new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));

		// At 23:30 the alarm does not poll but sets the flag, and a connectivity change at that
		// hour neither clears it nor polls.
		atHour(23);
		new AlarmReceiver().onReceive(app, new Intent(RA));
		assertNotNull(Preferences.getInstance().get("push_flag_has"));
		new AlarmReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertNotNull(Preferences.getInstance().get("push_flag_has"));
		Host.idle(300);
		assertFalse(polled());

		new AlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Boot leaves the push alarm as the only one, repeating every 3600000 ms.
		assertEquals(Arrays.asList(RA + " 3600000"), alarms());
	}

	@Test
	public void zeroTrafficTipOncePerKeyHourOffWifi() throws Exception {
		Application app = Host.setUp(MOBILE);
		atHour(12);
		List<Video> videos = new ArrayList<Video>();
		for (int i = 0; i < 3; i++) {
			videos.add(new Video(new JSONObject().put("wid", "zerotip" + i).put("title", "t" + i).put("duration", 100 + i)));
			// The two-part download URL and the file suffix decide what counts: zerotip0 and
			// zerotip1 have a .1 file and are counted, zerotip2 has only .0 and is not, giving the
			// 2 in the tip.
			VideoStatusTable.getInstance().setDownloadUrl("zerotip" + i, "u0@@@@u1");
			new File(FileHelper.getVideosDir() + "zerotip" + i + (i == 2 ? ".0" : ".1")).createNewFile();
		}
		PrepDownloadVideoTable.getInstance().saveAll(videos);
		// A mark under key "8" is set so the test can see the tip drop it and set "12", the hour
		// chosen by atHour(12).
		Preferences.getInstance().save("8", "1");
		app.sendBroadcast(new Intent(Constants.ACTION_ZEROM_TIP));
		Host.idle(100);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted with R.drawable.app_icon as its id.
		Notification n = shadowOf(nm).getNotification(R.drawable.app_icon);
		assertEquals("你有2个0流量视频未观看", n.tickerText);
		assertEquals("你有2个0流量视频未观看", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The time shown is the counted videos' total duration: 100 + 101 = 201 seconds, written
		// as 03:21.
		assertEquals("可以不费流量看03:21,快来看吧~", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
		// Tapping the tip opens LaunchActivity asking for tab index 1.
		assertEquals(1, open.getIntExtra(Constants.POLL_SHOW_TAB_INDEX, -1));
		assertEquals("1", Preferences.getInstance().get("12"));
		assertNull(Preferences.getInstance().get("8"));

		nm.cancelAll();
		app.sendBroadcast(new Intent(Constants.ACTION_ZEROM_TIP));
		Preferences.getInstance().delete("12");
		Host.setNetwork(WIFI);
		app.sendBroadcast(new Intent(Constants.ACTION_ZEROM_TIP));
		Host.setNetwork(MOBILE);
		atHour(13);
		app.sendBroadcast(new Intent(Constants.ACTION_ZEROM_TIP));
		Host.idle(100);
		// None of the three later broadcasts posts a tip: the first finds hour 12 already marked,
		// the second is on Wi-Fi, the third is at hour 13.
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		Host.idle(100);
		// Power connected leaves one alarm, the tip every 900000 ms.
		assertEquals(Arrays.asList(Constants.ACTION_ZEROM_TIP + " 900000"), alarms());
	}

	@Test
	public void bootResetsServiceAlarmsAndWifiFlushesAndDownloads() throws Exception {
		Application app = Host.setUp(WIFI);
		Settings.registFlush(app, false);
		Settings.registPrepDownloadAlarm(app, false);
		// Trigger times are saved before boot; the pause lets the clock move so that setting the
		// alarms again gives new times.
		long flush = trigger("EventFlushService"), prep = trigger("PrepDownloadQueueService");
		Host.idle(100);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle(100);
		assertNotEquals(flush, trigger("EventFlushService"));
		assertNotEquals(prep, trigger("PrepDownloadQueueService"));
		// After boot both service alarms exist again with intervals of 300000 ms and 1800000 ms.
		assertTrue(alarms().toString(), alarms().containsAll(Arrays.asList("EventFlushService 300000", "PrepDownloadQueueService 1800000")));

		Analytics.getInstance().event("x");
		Host.waitFor("the event stored", () -> stored().contains("type:x"));
		// On Wi-Fi a connectivity change flushes the stored event and starts DownloadService.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.waitFor("the flush", () -> !StubServer.eventBatches().isEmpty());
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Host.setNetwork(MOBILE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle(100);
		// On a mobile network the same broadcast starts nothing and stops DownloadService.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
