/*
 * Drives the Home feed's player end to end under Robolectric. home() boots the splash into
 * MainActivity with a random Wi-Fi MAC and waits for a full feed. The tests then tap rows, press
 * player buttons, answer dialogs, and send touch slides and key events. They check the results
 * through the history, favourite and event tables, the video WaquApplication reports as playing,
 * toasts and view state. Every step after a click relies on Host.waitFor or Host.idle having run
 * the main looper forward.
 */
package com.belvilor.android.vertical_ttfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.EventTable;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.HistoryVideoTable;
import com.belvilor.android.vertical_ttfc.ui.activities.LaunchActivity;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;
import com.belvilor.android.vertical_ttfc.ui.fragment.PlayFragment;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Jobs 12-13: playing a Home row (history, events, next/previous, auto-next, back, favourite), gestures and volume keys. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Brings the app to a loaded Home screen; every play test starts here, so each one runs on a
	 * freshly set-up host on Wi-Fi.
	 */
	static MainActivity home() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		WifiInfo wi = ShadowWifiInfo.newInstance();
		// The first 12 characters of a random UUID give the Wi-Fi connection info a non-empty MAC
		// that differs between runs.
		shadowOf(wi).setMacAddress(UUID.randomUUID().toString().substring(0, 12));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
		LaunchActivity l = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// MainActivity is only taken from the launcher once the splash reports isFinishing.
		Host.waitFor("the splash", l::isFinishing);
		MainActivity m = Host.startNext(l, MainActivity.class);
		ListView list = m.findViewById(R.id.sov_home_list);
		// Twenty rows are awaited because the tests tap rows up to index 7 and also use the last
		// row.
		Host.waitFor("the feed", () -> list.getAdapter().getCount() >= 20);
		return m;
	}

	/**
	 * Clicks a data row. When wait is true it blocks until the video appears in HistoryVideoTable,
	 * which the tests treat as proof that playback was prepared. Pass false when the click should
	 * not play, such as a repeat tap, a mobile-data prompt or a row that never loads.
	 */
	static Video tap(MainActivity m, int row, boolean wait) throws Exception {
		ListView list = m.findViewById(R.id.sov_home_list);
		// Header views come before the data rows, so row 0 maps to position getHeaderViewsCount().
		int pos = row + list.getHeaderViewsCount();
		Video v = (Video) list.getItemAtPosition(pos);
		list.performItemClick(null, pos, 0);
		if (wait) {
			Host.waitFor("prepared " + v.wid, () -> HistoryVideoTable.getInstance().getVideo(v.wid) != null);
		}
		return v;
	}

	static Video row(MainActivity m, int row) {
		ListView list = m.findViewById(R.id.sov_home_list);
		return (Video) list.getItemAtPosition(row + list.getHeaderViewsCount());
	}

	/**
	 * Counts stored events whose text contains every given part. A trailing comma separates
	 * prefixes: "type:st," matches st events but not "type:stp," ones.
	 */
	static long events(String... parts) {
		return EventTable.getInstance().getAllEventsFromMaxTimestamp(Long.MAX_VALUE).stream()
				.filter(e -> Arrays.stream(parts).allMatch(e::contains)).count();
	}

	static void waitEvent(String... parts) throws Exception {
		Host.waitFor(String.join(",", parts), () -> events(parts) > 0);
	}

	/**
	 * Returns null when nothing plays, which the tests expect after back, after a clip ends with
	 * auto-play off, and after a declined mobile prompt.
	 */
	static String playing() {
		Video v = WaquApplication.getInstance().getPlayVideo();
		return v == null ? null : v.wid;
	}

	/**
	 * Waits until the VideoView reports playing, then moves the main looper's clock 130 s ahead.
	 * The tests rely on that being past the clip's end, so completion and auto-next run.
	 */
	static void toEnd(MainActivity m) throws Exception {
		Host.waitFor("playing", () -> ((VideoView) m.findViewById(R.id.video_view)).isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(130, TimeUnit.SECONDS);
	}

	static void click(MainActivity m, int id) {
		m.findViewById(id).performClick();
		Host.idle(300);
	}

	/**
	 * Checks the latest dialog's message before pressing, so a stale dialog from an earlier step
	 * fails instead of being answered.
	 */
	static void answer(String message, int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage());
		d.getButton(button).performClick();
		Host.idle(300);
	}

	@Test
	public void playsARowStepsAndStopsOnBack() throws Exception {
		MainActivity m = home();
		Video v = tap(m, 3, true);
		// The first play is logged with iss:0 and refer:phome; the auto-next later logs iss:1.
		waitEvent("type:stp", "wid:" + v.wid, "iss:0", "refer:phome");
		assertEquals(v.wid, playing());
		// Next moves to row 4, and leaving row 3 must log an st event for it.
		click(m, R.id.iv_next_play);
		Video next = row(m, 4);
		Host.waitFor("next", () -> HistoryVideoTable.getInstance().getVideo(next.wid) != null);
		waitEvent("type:st,", "wid:" + v.wid, "iss:0");
		click(m, R.id.iv_pre_play);
		assertEquals(v.wid, playing());
		toEnd(m);
		// With auto-play on, the end of row 3 starts row 4 by itself.
		Host.waitFor("auto-next", () -> next.wid.equals(playing()));
		waitEvent("type:stp", "wid:" + next.wid, "iss:1");
		press(m, KeyEvent.KEYCODE_BACK);
		Host.idle(1000);
		assertNull(playing());
		assertEquals(View.GONE, m.findViewById(R.id.mcw_play).getVisibility());
		// Exactly one st event for the auto-next video shows that back stops it once, not twice.
		assertEquals(1, events("type:st,", "wid:" + next.wid, "iss:1"));

		tap(m, 6, true);
		Host.idle(200);
		VideoView vv = (VideoView) m.findViewById(R.id.video_view);
		// Pausing by hand and then sending a buffering-end info event checks that the fragment
		// does not resume a video the user paused.
		vv.pause();
		((PlayFragment) m.getSupportFragmentManager().findFragmentById(R.id.fl_playview)).onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertFalse(vv.isPlaying());
		press(m, KeyEvent.KEYCODE_BACK);
		Video again = tap(m, 7, true);
		Host.idle(1000);
		assertEquals(again.wid, playing());
		assertEquals(View.VISIBLE, m.findViewById(R.id.mcw_play).getVisibility());
	}

	/**
	 * Reads the favourite icon's drawable level: 0 when not a favourite, 1 with favdownload 0, and
	 * 2 with favdownload 1, as the assertions below show.
	 */
	static int level(MainActivity m) {
		return ((ImageView) m.findViewById(R.id.iv_fav)).getDrawable().getLevel();
	}

	@Test
	public void favouriteAutoNextAndEdges() throws Exception {
		MainActivity m = home();
		Video v = tap(m, 3, true);
		// A second tap on the row already playing only shows a toast, so no wait is asked for.
		tap(m, 3, false);
		assertEquals("正在播放中...", ShadowToast.getTextOfLatestToast());
		// The first click saves the favourite at level 1 with favdownload 0 and opens a dialog;
		// answering yes raises the level to 2 and favdownload to 1.
		click(m, R.id.iv_fav);
		assertEquals(1, level(m));
		assertEquals(0, FavoriteVideoTable.getInstance().getVideo(v.wid).favdownload);
		answer("是否下载并保留视频", AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, level(m));
		assertEquals(1, FavoriteVideoTable.getInstance().getVideo(v.wid).favdownload);
		waitEvent("type:fav", "wid:" + v.wid, "favf:1", "refer:phome");
		click(m, R.id.iv_fav);
		answer("确定取消收藏吗？", AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, level(m));
		assertNull(FavoriteVideoTable.getInstance().getVideo(v.wid));
		// Favouriting the same video again opens no new dialog and goes straight to level 2 with
		// favdownload 1.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		click(m, R.id.iv_fav);
		assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, level(m));
		assertEquals(1, FavoriteVideoTable.getInstance().getVideo(v.wid).favdownload);
		// Next and previous refresh the icon for the new video: row 4 is not a favourite, row 3
		// still is.
		click(m, R.id.iv_next_play);
		assertEquals(0, level(m));
		click(m, R.id.iv_pre_play);
		assertEquals(2, level(m));
		m.switchMenu(MainActivity.TAB_SETTINGS);
		Host.idle(300);
		// This click turns auto-play off, so the clip's end closes the player instead of moving
		// on.
		m.findViewById(R.id.rl_auto_play).performClick();
		toEnd(m);
		Host.idle(1000);
		assertNull(playing());
		assertEquals(View.GONE, m.findViewById(R.id.mcw_play).getVisibility());
		ListView list = m.findViewById(R.id.sov_home_list);
		m.switchMenu(MainActivity.TAB_HOME);
		Host.idle(300);
		// Row 0 has no previous and the last data row has no next, so each press only shows a
		// toast.
		tap(m, 0, false);
		click(m, R.id.iv_pre_play);
		assertEquals("没有上一个了", ShadowToast.getTextOfLatestToast());
		// The index of the last data row is the count minus headers and footers, minus one.
		tap(m, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() - 1, false);
		click(m, R.id.iv_next_play);
		assertEquals("没有下一个了", ShadowToast.getTextOfLatestToast());
		// Row 1 is expected never to finish preparing: after two seconds the loading bar still
		// shows and no history row exists.
		Video bad = tap(m, 1, false);
		Host.idle(2000);
		assertEquals(View.VISIBLE, m.findViewById(R.id.mcw_play).findViewById(R.id.pb_loading).getVisibility());
		assertNull(HistoryVideoTable.getInstance().getVideo(bad.wid));
		// On mobile data a tap asks first; declining leaves nothing playing, and accepting plays
		// the video and writes its history row.
		Host.setNetwork(ConnectivityManager.TYPE_MOBILE);
		tap(m, 4, false);
		answer("2G/3G速度不畅且流量计费，还是不提倡为好", AlertDialog.BUTTON_NEGATIVE);
		Host.idle(1000);
		assertNull(playing());
		Video mobile = tap(m, 4, false);
		answer("2G/3G速度不畅且流量计费，还是不提倡为好", AlertDialog.BUTTON_POSITIVE);
		Host.waitFor("played on mobile", () -> HistoryVideoTable.getInstance().getVideo(mobile.wid) != null);
	}

	static void press(MainActivity m, int key) {
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	/**
	 * Builds a touch stream from (x0, y0) with one move to (x1, y1). With up false the gesture
	 * stays open so the on-screen panel can be checked mid-slide; ACTION_UP is sent only when up
	 * is true.
	 */
	static void slide(View w, float x0, float y0, float x1, float y1, boolean up) {
		long t = SystemClock.uptimeMillis();
		for (MotionEvent e : new MotionEvent[] { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0),
				MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0),
				up ? MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0) : null }) {
			if (e != null) {
				w.dispatchTouchEvent(e);
			}
		}
	}

	static String text(MainActivity m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	static int shown(MainActivity m, int id) {
		return m.findViewById(id).getVisibility();
	}

	/**
	 * Returns the resource id the shown drawable was built from, so icon swaps can be compared
	 * with R.drawable ids.
	 */
	static int icon(MainActivity m, int id) {
		return shadowOf(((ImageView) m.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void gesturesAndVolumeKeys() throws Exception {
		MainActivity m = home();
		tap(m, 3, true);
		View w = m.findViewById(R.id.mcw_play);
		VideoView vv = m.findViewById(R.id.video_view);
		AudioManager am = (AudioManager) m.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		float tenth = m.getResources().getDisplayMetrics().heightPixels / 10f, wd = m.getResources().getDisplayMetrics().widthPixels;
		// Sliding up one tenth of the screen height near the right edge raises the music volume
		// one step, from 5 to 6. The shown 40% for 6 and 47% for 7 fit a rounded percentage of a
		// 15-step maximum.
		slide(w, wd - 10, 80, wd - 10, 80 - tenth, false);
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("40%", text(m, R.id.tv_volume_percent));
		assertEquals(View.VISIBLE, shown(m, R.id.ll_volume_center));
		slide(w, wd - 10, 80, wd - 10, 80, true);
		assertEquals(View.GONE, shown(m, R.id.ll_volume_center));
		// The same slide near the left edge sets the window brightness instead, here to 0.6.
		slide(w, 10, 80, 10, 80 - tenth, false);
		assertEquals(0.6f, m.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals("60%", text(m, R.id.tv_brightness_percent));
		assertEquals(View.VISIBLE, shown(m, R.id.ll_brightness));
		// Two 170-pixel downward slides drive brightness to its floor of 0.01, shown as 1% with
		// the dark icon.
		for (int i = 0; i < 2; i++) {
			slide(w, 10, 5, 10, 175, true);
		}
		assertEquals(0.01f, m.getWindow().getAttributes().screenBrightness, 0.0001f);
		assertEquals("1%", text(m, R.id.tv_brightness_percent));
		assertEquals(R.drawable.bg_player_darkness, icon(m, R.id.iv_brightness));
		// Horizontal slides seek: a quarter of the width forward adds 30 s, and an eighth backward
		// removes 15 s.
		long pos = vv.getCurrentPosition();
		slide(w, 100, 40, 100 + wd / 4, 40, true);
		assertEquals(pos + 30000, vv.getCurrentPosition());
		assertEquals(View.VISIBLE, shown(m, R.id.ll_timing));
		assertEquals(View.VISIBLE, shown(m, R.id.iv_drag_forward));
		slide(w, 100 + wd / 8, 40, 100, 40, true);
		assertEquals(pos + 15000, vv.getCurrentPosition());
		assertEquals(View.VISIBLE, shown(m, R.id.iv_drag_back));
		// A slide from one edge to the other leaves the position unchanged, and the timing panel
		// hides after 600 ms.
		slide(w, 5, 40, wd - 5, 40, true);
		assertEquals(pos + 15000, vv.getCurrentPosition());
		Host.idle(600);
		assertEquals(View.GONE, shown(m, R.id.ll_timing));
		// Volume keys use the same panel: up goes from 6 to 7. Eight downs from 7 stop at 0 rather
		// than going below it, and show the mute icon.
		press(m, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("47%", text(m, R.id.tv_volume_percent));
		for (int i = 0; i < 8; i++) {
			press(m, KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("0%", text(m, R.id.tv_volume_percent));
		assertEquals(R.drawable.bg_player_mute, icon(m, R.id.iv_volume));
		Host.idle(1100);
		assertEquals(View.GONE, shown(m, R.id.ll_volume_center));
		// An upward slide from mid-screen, from y 150 to 40, closes the player.
		slide(w, wd / 2, 150, wd / 2, 40, true);
		Host.idle(500);
		assertNull(playing());
	}
}
