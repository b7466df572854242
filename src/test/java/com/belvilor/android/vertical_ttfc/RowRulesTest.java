/*
 * Checks per-row rules of the list adapters and tables without launching the main screen. bind
 * feeds a list through an adapter, reusing one row view, and records each row's favourite level,
 * status text and whether the title is grey. Favourite clicks are tested on HistoryAdapter rows
 * against FavoriteVideoTable and the videos and favourites directories. BaseTitlebar is tested
 * through the visibility and clickability of its views. The Scan, PrepDownload, Favorite and
 * History tables are tested through the order and keys they return.
 */
package com.belvilor.android.vertical_ttfc;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.belvilor.android.vertical_ttfc.MainScreenTest.answer;
import static com.belvilor.android.vertical_ttfc.MainScreenTest.level;
import static com.belvilor.android.vertical_ttfc.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.HistoryVideoTable;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.domain.tables.ScanVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_ttfc.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_ttfc.ui.adapters.FavoriteAdapter;
import com.belvilor.android.vertical_ttfc.ui.adapters.HistoryAdapter;
import com.belvilor.android.vertical_ttfc.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_ttfc.ui.adapters.ZeroMAdapter;
import com.belvilor.android.vertical_ttfc.widget.BaseTitlebar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rules under jobs 2-6: row icon levels and status texts, favourite clicks, BaseTitlebar's reset, the tables' paging. */
@RunWith(RobolectricTestRunner.class)
public class RowRulesTest {

	/**
	 * Builds a minimal Video whose title equals its wid and whose duration is 60000 ms.
	 */
	static Video v(String wid, int key) {
		Video v = new Video();
		v.wid = wid;
		v.keyId = key;
		v.title = wid;
		v.duration = 60000;
		return v;
	}

	/**
	 * Renders a list as "wid/keyId," pairs, so order and keys can be compared in one string.
	 */
	static String ids(List<Video> list) {
		StringBuilder sb = new StringBuilder();
		for (Video v : list) {
			sb.append(v.wid).append('/').append(v.keyId).append(',');
		}
		return sb.toString();
	}

	static void file(String dir, String name) throws Exception {
		new File(dir + name).createNewFile();
	}

	/**
	 * Passes the previous row back as convertView, so the adapter's recycling path runs from the
	 * second row on. Each row adds its level, its status text, "*" if the title uses gray_ccc, and
	 * a comma.
	 */
	static String bind(Activity c, AbsListAdapter<Video> a, List<Video> list) {
		a.setList(list);
		StringBuilder sb = new StringBuilder();
		View row = null;
		for (int i = 0; i < list.size(); i++) {
			row = a.getView(i, row, null);
			int color = ((TextView) row.findViewById(R.id.video_title)).getCurrentTextColor();
			sb.append(level(row)).append(text(row, R.id.video_status_downloaded))
					.append(color == c.getResources().getColor(R.color.gray_ccc) ? "*," : ",");
		}
		return sb.toString();
	}

	@Test
	public void rowsShowFavouriteLevelAndDownloadState() {
		Host.setUp(TYPE_WIFI);
		Activity c = Robolectric.buildActivity(Activity.class).setup().get();
		VideoStatusTable st = VideoStatusTable.getInstance();
		List<Video> plain = new ArrayList<Video>(), favs = new ArrayList<Video>();
		// -1 keeps a video out of FavoriteVideoTable; 0, 1 and 2 are stored as its favdownload
		// state.
		int[] favState = { -1, 0, 1, 1, 2 };
		for (int i = 0; i < 5; i++) {
			Video x = v("wa0000000" + i, 1000 + i);
			plain.add(x);
			if (favState[i] >= 0) {
				FavoriteVideoTable.getInstance().save(x);
				FavoriteVideoTable.getInstance().updateFavDownloadState(x.wid, favState[i]);
			}
			// Favourite adapters get the copy read back from the table, which carries the stored
			// favdownload.
			favs.add(favState[i] >= 0 ? FavoriteVideoTable.getInstance().getVideo(x.wid) : x);
		}
		// Only video 0 is in history. Videos 1 to 4 get download statuses: status 0 only for video
		// 3, and a 1 MiB size only for videos 1 and 2.
		HistoryVideoTable.getInstance().save(plain.get(0));
		for (int i = 1; i < 5; i++) {
			st.setDownloadStatus(plain.get(i).wid, i == 3 ? 0 : 1);
			st.setSize(plain.get(i).wid, i < 3 ? 1 << 20 : 0);
		}
		// Worked through HomeAdapter: video 0 is only in history, so it shows level 0 and a grey
		// title. Video 2 has favdownload 1 and a finished 1 MiB download, so it shows level 3 with
		// the size. Video 3 has the same favourite state but status 0, so it shows level 2 and
		// another text.
		assertEquals("0未下载*,1已下载 | 1.0M,3已下载 | 1.0M,2下载中,1已下载,", bind(c, new HomeAdapter(c), plain));
		assertEquals("0未下载,1已下载 | 1.0M,3已下载 | 1.0M,2下载中,1已下载,", bind(c, new HistoryAdapter(c), plain));
		// ZeroMAdapter grades the same videos differently: for example, video 4 gets level 3 here
		// but 1 in HomeAdapter, and HistoryAdapter never greys a title.
		assertEquals("0未下载*,1已下载 | 1.0M,1已下载 | 1.0M,1未下载,3已下载,", bind(c, new ZeroMAdapter(c), plain));
		assertEquals("0未保留,1未保留,3已保留 | 1.0M,2下载中,1未保留,", bind(c, new FavoriteAdapter(c), favs));
		// On mobile data the status-0 video shows a different status text in all three adapters,
		// while its level stays 2.
		Host.setNetwork(TYPE_MOBILE);
		assertEquals("2待下载,", bind(c, new HomeAdapter(c), plain.subList(3, 4)));
		assertEquals("2待下载,", bind(c, new HistoryAdapter(c), plain.subList(3, 4)));
		assertEquals("2待下载,", bind(c, new FavoriteAdapter(c), favs.subList(3, 4)));
	}

	@Test
	public void favouriteClickAsksKeepsCopiesAndRemoves() throws Exception {
		Host.setUp(TYPE_MOBILE);
		Activity c = Robolectric.buildActivity(Activity.class).setup().get();
		FavoriteVideoTable fav = FavoriteVideoTable.getInstance();
		Video x = v("wb00000001", 0), y = v("wb00000002", 0);
		// Video y gets a two-part download URL joined by "@@@@", plus one file per part, .0 and
		// .1, in the videos directory.
		VideoStatusTable.getInstance().setDownloadUrl(y.wid, "u0@@@@u1");
		file(FileHelper.getVideosDir(), y.wid + ".0");
		file(FileHelper.getVideosDir(), y.wid + ".1");
		HistoryAdapter a = new HistoryAdapter(c);
		a.setList(Arrays.asList(x, y));
		View r = a.getView(0, null, null);
		r.findViewById(R.id.rl_small_fav).performClick();
		// Declining still saves the favourite, at level 1 with favdownload 0.
		answer("是否在WIFI下载并保留", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, level(r));
		assertEquals(0, fav.getVideo(x.wid).favdownload);
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		// A second click removes the favourite without a dialog; the latest dialog stays the same
		// one.
		r.findViewById(R.id.rl_small_fav).performClick();
		assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, level(r));
		assertNull(fav.getVideo(x.wid));
		// With auto_save_fav off, favouriting the downloaded video y asks first; yes gives level
		// 3, favdownload 1 and its .1 file in the favourites directory.
		PrefsUtil.saveBooleanPrefs("auto_save_fav", false);
		r = a.getView(1, null, null);
		r.findViewById(R.id.rl_small_fav).performClick();
		answer("是否保留视频", AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, level(r));
		assertEquals(1, fav.getVideo(y.wid).favdownload);
		assertTrue(new File(FileHelper.getFavsDir() + y.wid + ".1").exists());
		// After confirmation, unfavouriting drops the table row and leaves no .0 file in the
		// favourites directory.
		r.findViewById(R.id.rl_small_fav).performClick();
		answer("确定取消收藏吗？", AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, level(r));
		assertNull(fav.getVideo(y.wid));
		assertFalse(new File(FileHelper.getFavsDir() + y.wid + ".0").exists());
	}

	/**
	 * Encodes the bar as one character per view: "c" for a clickable RelativeLayout holder, "v"
	 * for any other visible view, then the middle text.
	 */
	static String bar(BaseTitlebar t) {
		View[] views = { t.leftIv, t.leftInfo, t.leftRl, t.rightIv, t.rightInfo, t.rightRl, t.midInfo };
		StringBuilder sb = new StringBuilder();
		for (View view : views) {
			sb.append(view instanceof android.widget.RelativeLayout ? (view.isClickable() ? "c" : "-")
					: (view.getVisibility() == View.VISIBLE ? "v" : "-"));
		}
		return sb.append(t.midInfo.getText()).toString();
	}

	@Test
	public void titlebarResetsBothSidesOnEachCall() {
		Host.setUp(TYPE_WIFI);
		BaseTitlebar t = new BaseTitlebar(Robolectric.buildActivity(Activity.class).setup().get());
		t.setTitleBar(R.drawable.ic_title_toggle, "A", R.drawable.bg_search, "l", "r");
		assertEquals("vvcvvcvA", bar(t));
		// The three-argument call with -1 icons resets both sides, leaving only the empty middle
		// title visible: "------v".
		t.setTitleBar(-1, null, -1);
		assertEquals("------v", bar(t));
		// An empty left text keeps the left side hidden, while the right text alone makes the
		// right side visible and clickable: "----vcvB".
		t.setTitleBar(-1, "B", -1, "", "r");
		assertEquals("----vcvB", bar(t));
		// A left icon alone shows the icon and makes its holder clickable, and the text set by the
		// previous call is cleared: "v-c---vC".
		t.setTitleBar(R.drawable.ic_title_toggle, "C", -1);
		assertEquals("v-c---vC", bar(t));
	}

	@Test
	public void tablesPageByKeyAndOrderByTime() throws Exception {
		Host.setUp(TYPE_WIFI);
		ScanVideoTable s = ScanVideoTable.getInstance();
		// A second wid s5 with key 6 checks duplicates: the count stays 4 and s5 keeps key 5.
		Video dup = v("s5", 6);
		s.saveAll(Arrays.asList(v("s5", 5), v("s3", 3), v("s9", 9), v("s7", 7), dup));
		assertEquals(4, s.getCount());
		// getVideos returns rows in descending key order; the call with 2 and 5 returns the two
		// rows left after the first two.
		assertEquals("s9/9,s7/7,", ids(s.getVideos(0, 2)));
		assertEquals("s5/5,s3/3,", ids(s.getVideos(2, 5)));
		// getVideosBelowId returns keys strictly below the bound, in descending order and up to
		// the limit; below the smallest key it returns nothing.
		assertEquals("s5/5,s3/3,", ids(s.getVideosBelowId(7, 2)));
		assertEquals("s7/7,", ids(s.getVideosBelowId(9, 1)));
		assertEquals("", ids(s.getVideosBelowId(3, 5)));

		PrepDownloadVideoTable p = PrepDownloadVideoTable.getInstance();
		// An empty table gives null here, not an empty list.
		assertNull(p.getDownloadedList());
		p.saveAll(Arrays.asList(v("q1", 0), v("q2", 0), v("q3", 4), v("q4", 0)));
		// q1 and q2 have two-part URLs, but q1 has only its .1 file and q2 only its .0 file. q3
		// and q4 have one part and a .0 file. Only q2 is left out of the downloaded list.
		String[] urls = { "a@@@@b", "a@@@@b", "a", "a" };
		String[] files = { ".1", ".0", ".0", ".0" };
		for (int i = 0; i < 4; i++) {
			VideoStatusTable.getInstance().setDownloadUrl("q" + (i + 1), urls[i]);
			file(FileHelper.getVideosDir(), "q" + (i + 1) + files[i]);
		}
		assertEquals("q1/0,q3/4,q4/0,", ids(p.getDownloadedList()));
		assertEquals("q1/0,q4/0,q3/4,", ids(p.getSortDownloadedList()));
		// After the update q1 carries key 8 while q3 keeps 4, and the sorted order becomes q4, q1,
		// q3.
		p.updateScannedKeyIds(Arrays.asList("q1", "q3"), Arrays.asList("8", "9"));
		assertEquals("q4/0,q1/8,q3/4,", ids(p.getSortDownloadedList()));

		FavoriteVideoTable f = FavoriteVideoTable.getInstance();
		HistoryVideoTable h = HistoryVideoTable.getInstance();
		// Saving x, y and x again with 3 ms pauses keeps one row per wid, and x, saved last, comes
		// first in both tables.
		for (String wid : new String[] { "x", "y", "x" }) {
			f.save(v(wid, 0));
			h.save(v(wid, 0));
			// The first call runs before y exists; later calls set y's state to 1, which makes y
			// the only entry in getFavFileVideos.
			f.updateFavDownloadState("y", 1);
			Thread.sleep(3);
		}
		assertEquals("x/0,y/0,", ids(f.getVideos()));
		assertEquals("x/0,y/0,", ids(h.getVideos()));
		assertEquals("y/0,", ids(f.getFavFileVideos()));
		assertTrue(f.remove("y"));
		assertEquals("x/0,", ids(f.getVideos()));
		h.removeAll();
		assertEquals("", ids(h.getVideos()));
	}
}
