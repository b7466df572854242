/*
 * Tests framework parts under Robolectric: Config values read from the app's assets,
 * ForceCloseHandler storing crashes as analytics events, Database upgrades from older schema
 * versions, VideoLib, SongUtil reading MediaStore, two list adapters and OnDoubleClick. The videos
 * helper builds Video fixtures that FrameworkRulesTest shares. Tests that change global state, the
 * default uncaught-exception handler and the Database's cached SQLiteDatabase, either put it back
 * or force it to reopen.
 */
package com.belvilor.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.domain.Database;
import com.belvilor.android.framework.domain.entity.RecomApp;
import com.belvilor.android.framework.domain.entity.Song;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.ScanVideoTable;
import com.belvilor.android.framework.lib.VideoLib;
import com.belvilor.android.framework.log.ForceCloseHandler;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.SongUtil;
import com.belvilor.android.vertical_ttfc.BackgroundTest;
import com.belvilor.android.vertical_ttfc.Host;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.components.OnDoubleClick;
import com.belvilor.android.vertical_ttfc.ui.adapters.HistoryAdapter;
import com.belvilor.android.vertical_ttfc.ui.adapters.LeftRecomAppAdapter;
import com.belvilor.android.vertical_ttfc.ui.adapters.SeparatedListAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** Jobs 25-27: config and partner read with the crash feed, database upgrade, framework parts with no app caller. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	/**
	 * Builds n videos numbered from 1 with id i, wid prefix + "wid" + i, title prefix, space, i
	 * and duration 60; videos("s", 2) gives swid1 and swid2, titled "s 1" and "s 2".
	 */
	static List<Video> videos(String prefix, int n) throws Exception {
		List<Video> list = new ArrayList<Video>();
		for (int i = 1; i <= n; i++) {
			list.add(new Video(new JSONObject().put("id", i).put("wid", prefix + "wid" + i).put("title", prefix + " " + i).put("duration", 60)));
		}
		return list;
	}

	@Test
	public void configFromAssetsAndCrashFeed() throws Exception {
		android.app.Application app = Host.setUp(ConnectivityManager.TYPE_WIFI);
		// Shipped values as loaded at setup; the zerom space is 200 MiB, 209715200 bytes, and the
		// polling interval 3600000 ms is one hour.
		assertEquals(Arrays.asList("ttfc", "ttfc01", "100001", "wx_ttfc_demo", "ttfc", "ttfc.db", false, true,
				200 * 1024 * 1024, "com.belvilor.android.framework.polling.PushPolling", 3600000L),
				Arrays.asList(Config.CLIENT_TAG, Config.PACKAGE_ID, Config.PARTNER_ID, Config.WEIXIN_ID, Config.LOG_TAG,
						Config.DEFAULT_DATABASE, Config.LOG_CLOSED, Config.LOG_ERR_FEED, Config.DEFAULT_ZEROM_SPACE,
						Config.ALARM_POLLING_NAME, Config.POLLING_INTERVAL));
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(ForceCloseHandler.getInstance(), installed);
		// The private field holds the handler ForceCloseHandler passes crashes on to; its value is
		// saved so the finally block can put it back.
		Field previous = ForceCloseHandler.class.getDeclaredField("defaultHandler");
		previous.setAccessible(true);
		Object before = previous.get(installed);
		Throwable[] got = new Throwable[1];
		// The recorder is made the JVM default before init, so init takes it as the handler that
		// crashes are passed on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
		try {
			ForceCloseHandler.getInstance().init(app);
			// A second init must still leave the recorder as the next handler; the assertSame
			// below proves the crash reaches it.
			ForceCloseHandler.getInstance().init(app);
			RuntimeException boom = new RuntimeException("boom, here");
			installed.uncaughtException(Thread.currentThread(), boom);
			assertSame(boom, got[0]);
			// The crash is stored as the first event, with its stack form-encoded: the colon
			// becomes %3A, spaces +, the comma %2C, the newline %0A and the tab %09; the frame
			// text may not hold a comma or semicolon, the field and event separators.
			assertTrue(BackgroundTest.stored(), BackgroundTest.stored()
					.matches("\\[type:crash,ts:\\d+,stack:java.lang.RuntimeException%3A\\+boom%2C\\+here%0A%09at\\+[^,;]*,id:1]"));
		} finally {
			// Both restores run even when an assertion fails, so later tests see the handler state
			// Host.setUp left.
			previous.set(installed, before);
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
	}

	/**
	 * Creates the six older tables as one-column placeholders, stamps the file with the given
	 * version and closes it, then clears Database's cached db field so the next getDb opens the
	 * file again and upgrades it. Returns the user table names, sorted and without SQLite's and
	 * Android's own tables.
	 */
	private static List<String> reopenAt(Database db, int version) throws Exception {
		SQLiteDatabase old = db.getDb();
		for (String t : new String[] { "scan_video", "download_video", "his_video", "fav_video", "channel", "events" }) {
			old.execSQL("CREATE TABLE IF NOT EXISTS " + t + " (x)");
		}
		old.setVersion(version);
		old.close();
		Field field = Database.class.getDeclaredField("db");
		field.setAccessible(true);
		field.set(db, null);
		// 9 is the schema version every reopen must reach, whatever version the file started at.
		assertEquals(9, db.getDb().getVersion());
		List<String> tables = new ArrayList<String>();
		try (Cursor c = db.getDb().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null)) {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
		}
		return new ArrayList<String>(new TreeSet<String>(tables));
	}

	@Test
	public void upgradeDropsTablesByOldVersion() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		Database db = ServiceManager.getDatabaseManager().openDatabase(Config.DEFAULT_DATABASE);
		PrefsUtil.saveBooleanPrefs(Constants.APP_INITED, true);
		// From version 5, channel and events are gone, the four video tables survive and
		// preferences and video_status exist, while APP_INITED stays true.
		assertEquals("[download_video, fav_video, his_video, preferences, scan_video, video_status]", reopenAt(db, 5).toString());
		assertTrue(PrefsUtil.getBooleanPrefs(Constants.APP_INITED, false));
		// From version 3, all six older tables are dropped, even though reopenAt created them
		// again just before, leaving only preferences and video_status.
		assertEquals("[preferences, video_status]", reopenAt(db, 3).toString());
		// Reading with default true and getting false shows the version-3 upgrade stored
		// APP_INITED as false.
		assertTrue(!PrefsUtil.getBooleanPrefs(Constants.APP_INITED, true));
	}

	@Test
	public void videoLibReadsLocalAndServerVideos() throws Exception {
		android.app.Application app = Host.setUp(ConnectivityManager.TYPE_WIFI);
		ScanVideoTable.getInstance().saveAll(videos("lib", 3));
		List<Video> local = VideoLib.getInstance(app).getLocalVideos(1, 5);
		// For arguments 1 and 5 the first two rows are libwid2 then libwid1, the reverse of the
		// order they were saved in.
		assertEquals("libwid2 libwid1", local.get(0).wid + " " + local.get(1).wid);
		Object[] got = new Object[2];
		VideoLib.getInstance(app).getVideos(WaquAPI.LATEST_VIDEOS + "?size=3", (status, body) -> {
			got[0] = status;
			got[1] = body;
		});
		// The callback runs on another thread, so the test polls until a status arrives.
		Host.waitFor("the reply", () -> got[0] != null);
		assertEquals(200, got[0]);
		assertEquals(3, new JSONObject((String) got[1]).getJSONArray("videos").length());
	}

	@Test
	public void songUtilReadsAudioFromMediaStore() throws Exception {
		android.app.Application app = Host.setUp(ConnectivityManager.TYPE_WIFI);
		// With no audio rows in MediaStore the reader returns null.
		assertNull(SongUtil.readDataFromSD(app));
		ContentValues v = new ContentValues();
		// Three rows are inserted; the .ogg row does not appear in the expected result, so only
		// the mp3 and wma files are read.
		for (String f : new String[] { "a.mp3:audio/mpeg", "b.wma:audio/x-ms-wma", "c.ogg:audio/ogg" }) {
			v.put(Media.DISPLAY_NAME, f.split(":")[0]);
			v.put(Media.MIME_TYPE, f.split(":")[1]);
			v.put(Media.TITLE, "T");
			v.put(Media.DURATION, 200500);
			v.put(Media.ARTIST, "S");
			v.put(Media.ALBUM, "L");
			v.put(Media.SIZE, 1234567);
			v.put(Media.RELATIVE_PATH, "Music/");
			app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
			// YEAR is added after the first insert and kept in the reused ContentValues, so a.mp3
			// has no year and shows "undefine" while b.wma shows 2001.
			v.put(Media.YEAR, 2001);
		}
		List<String> songs = new ArrayList<String>();
		for (Song s : SongUtil.getFileInfo(app)) {
			songs.add(Arrays.asList(s.fileName, s.fileTitle, s.duration, s.singer, s.album, s.year, s.fileType, s.fileSize,
					s.filePath.endsWith(s.fileType)).toString());
		}
		// Duration comes back as 200500.0, and the size 1234567 bytes divided by 1048576 is about
		// 1.177, shown as 1.17M.
		assertEquals("[[a.mp3, T, 200500.0, S, L, undefine, mp3, 1.17M, true], [b.wma, T, 200500.0, S, L, 2001, wma, 1.17M, true]]",
				songs.toString());
		// A provider whose query returns null replaces MediaStore, and the reader then returns
		// null rather than failing.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		assertNull(SongUtil.readDataFromSD(app));
	}

	@Test
	public void separatedListShowsHeadersAndSectionRows() throws Exception {
		android.app.Application app = Host.setUp(ConnectivityManager.TYPE_WIFI);
		SeparatedListAdapter list = new SeparatedListAdapter(app);
		for (String s : new String[] { "today", "older" }) {
			HistoryAdapter section = new HistoryAdapter(app);
			section.setList(videos(s, 2));
			list.addSection(s, section);
		}
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View v = list.getView(i, null, null);
			TextView header = (TextView) v.findViewById(R.id.tv_header_title);
			// Header views hold tv_header_title and are shown with a leading #, while video rows
			// are read from video_title.
			shown.add(header != null ? "#" + header.getText() : ((TextView) v.findViewById(R.id.video_title)).getText().toString());
		}
		assertEquals("[#today, today 1, today 2, #older, older 1, older 2]", shown.toString());
		// getList holds only the four videos, not the two header positions.
		assertEquals(4, list.getList().size());
	}

	@Test
	public void leftRecomAppRowsByIdReusingTheRow() throws Exception {
		android.app.Application app = Host.setUp(ConnectivityManager.TYPE_WIFI);
		LeftRecomAppAdapter adapter = new LeftRecomAppAdapter(app);
		// Ids 0, 7 and 9 give a fixed name for 0, "NBA" for 7 and an empty name for 9.
		adapter.setList(new ArrayList<RecomApp>(Arrays.asList(new RecomApp(0), new RecomApp(7), new RecomApp(9))));
		View row = adapter.getView(0, null, null);
		TextView name = (TextView) row.findViewById(R.id.tv_ap_name);
		assertEquals("英雄联盟", name.getText().toString());
		// The row passed in is returned and rewritten in place, so the name view captured from the
		// first call now reads "NBA".
		assertSame(row, adapter.getView(1, row, null));
		assertEquals("NBA", name.getText().toString());
		assertEquals("", ((TextView) adapter.getView(2, null, null).findViewById(R.id.tv_ap_name)).getText().toString());
		assertNull(((ImageView) row.findViewById(R.id.iv_app_img)).getDrawable());
	}

	@Test
	public void doubleClickOnTwoQuickDownsThenStartsAnew() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		int[] count = new int[1];
		OnDoubleClick listener = new OnDoubleClick() {
			@Override
			public void onDoubleClick() {
				count[0]++;
			}
		};
		// Both events have time 0, so any two downs are quick enough to count as a double click.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
		int[] after = new int[5];
		for (int i = 0; i < 5; i++) {
			assertTrue(listener.onTouch(null, i == 2 ? up : down));
			after[i] = count[0];
		}
		// Down, down, up, down, down leaves counts 0, 1, 1, 1, 2: the second down fires, the up
		// neither fires nor resets, and after a fire the next down starts a new pair.
		assertEquals("[0, 1, 1, 1, 2]", Arrays.toString(after));
	}
}
