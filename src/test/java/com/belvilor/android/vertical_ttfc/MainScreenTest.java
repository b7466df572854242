/*
 * Robolectric tests of MainActivity's screens: the side menu, title bar and back handling, the
 * Home feed with paging and a local cache, the 0M list of downloaded queue videos, favouriting and
 * the history tab. The helpers open the activity, switch tabs by clicking the radio child tagged
 * with the tab's label, and read list adapters, counting only Video items so that extra rows such
 * as the paging footer are ignored. Each test begins with Host.setUp to choose the network, then
 * idles or waits so background loads reach the lists before it asserts.
 */
package com.belvilor.android.vertical_ttfc;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.HistoryVideoTable;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.domain.tables.ScanVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_ttfc.components.DownloadService;
import com.belvilor.android.vertical_ttfc.components.PrepDownloadQueueService;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;
import com.belvilor.android.vertical_ttfc.widget.BaseTitlebar;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 2-6: side menu and title bar, Home feed, 0M tab, favourites, history tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	static MainActivity open() {
		// An empty Intent is passed, and the 200 ms idle lets the first fragment load before tests
		// touch the views.
		MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		Host.idle(200);
		return m;
	}

	static void tab(MainActivity m, int label) {
		// Tab buttons carry their label string as a tag, so they are found by text rather than by
		// id.
		m.findViewById(R.id.main_radio).findViewWithTag(m.getString(label)).performClick();
		Host.idle(200);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int rows(ListView l) {
		int n = 0;
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			n += l.getAdapter().getItem(i) instanceof Video ? 1 : 0;
		}
		return n;
	}

	static Video item(ListView l, int i) {
		return (Video) l.getAdapter().getItem(i);
	}

	static View row(ListView l, int i) {
		Host.idle(100);
		// Children are indexed from the first visible position, so this returns null when row i is
		// scrolled off; the idle lets the list lay out first.
		return l.getChildAt(i - l.getFirstVisiblePosition());
	}

	static void more(ListView l) {
		// The adapter's last item is built fresh, with no recycled view, and clicked to request
		// the next page.
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).performClick();
	}

	static void downloaded(String wid) throws Exception {
		// A video counts as cached once it has a download URL and a .1 segment file; createNewFile
		// returns false for an existing file, so marking the same wid twice fails the assertion.
		VideoStatusTable.getInstance().setDownloadUrl(wid, "a@@@@b");
		assertTrue(new File(FileHelper.getVideosDir() + wid + ".1").createNewFile());
	}

	static int level(View row) {
		// The small favourite icon's drawable level is 0 when the video is not a favourite, 1
		// after the first click and 2 once download is chosen.
		return ((ImageView) row.findViewById(R.id.iv_small_fav)).getDrawable().getLevel();
	}

	static void answer(String message, int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message is checked before its button is pressed, so answering the wrong
		// dialog fails.
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(button).performClick();
		Host.idle(100);
	}

	static ListView home(MainActivity m, int n) throws Exception {
		tab(m, R.string.tab_label_home);
		ListView l = (ListView) m.findViewById(R.id.sov_home_list);
		// Waits until exactly n Video rows are present, not at least n.
		Host.waitFor(n + " feed rows", () -> rows(l) == n);
		return l;
	}

	@Test
	public void menuSwitchesTabsTitleTogglesAndBackTwiceExits() throws Exception {
		Host.setUp(TYPE_WIFI);
		MainActivity m = open();
		BaseTitlebar bar = (BaseTitlebar) m.findViewById(R.id.base_title_bar);
		int[] labels = { R.string.tab_label_0m, R.string.tab_label_fav, R.string.tab_label_history, R.string.tab_label_settings,
				R.string.tab_label_feedback, R.string.tab_label_home };
		String[] titles = { m.getString(R.string.app_0M) + "观看", m.getString(R.string.app_fav), m.getString(R.string.app_history),
				m.getString(R.string.app_settings), m.getString(R.string.app_feedback), m.getString(R.string.app_home) };
		int[] lists = { R.id.sov_zerom_list, R.id.sov_favorite_list, R.id.sov_history_list, R.id.sv_auto_play, R.id.feed_back_content,
				R.id.sov_home_list };
		for (int i = 0; i < 6; i++) {
			tab(m, labels[i]);
			// The tab index is (i + 1) % 6, so 0M is 1 and Home, clicked last, is 0; only the
			// feedback tab (i == 4) shows the right title button.
			assertEquals((i + 1) % 6, m.getCurrentTab());
			assertEquals(titles[i], bar.midInfo.getText().toString());
			assertTrue(m.findViewById(lists[i]).isShown());
			assertEquals(i == 4 ? View.VISIBLE : View.GONE, bar.rightInfo.getVisibility());
		}
		// The right button keeps its send text after it is hidden again on Home.
		assertEquals(m.getString(R.string.app_send), bar.rightInfo.getText().toString());
		// The header tip opens the 0M tab as a fragment on the back stack, and popping it removes
		// ZeroMFragment and shows Home again.
		m.findViewById(R.id.tv_header_tip).performClick();
		Host.idle(200);
		assertEquals(MainActivity.TAB_0M, m.getCurrentTab());
		m.popBackStack();
		Host.idle(100);
		assertNull(m.getSupportFragmentManager().findFragmentByTag("ZeroMFragment"));
		assertFalse(m.getSupportFragmentManager().findFragmentByTag("HomeFragment").isHidden());
		// Child 1 of the slide menu is the sliding layer; the first title click moves it right and
		// the second returns it to 0.
		View above = m.getSlidMenu().getChildAt(1);
		bar.getLeftRl().performClick();
		Host.idle(400);
		assertTrue(above.getTranslationX() > 0);
		bar.getLeftRl().performClick();
		Host.idle(400);
		assertEquals(0f, above.getTranslationX(), 0f);
		// The first back press only toasts. After a real 2.1 second wait, the next press toasts
		// again instead of exiting, and only a third press within the window finishes the
		// activity.
		m.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100);
		m.onBackPressed();
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertTrue(m.isFinishing());
	}

	@Test
	public void homeFeedCachesPagesFallsBackAndToastsFailure() throws Exception {
		Host.setUp(TYPE_MOBILE);
		MainActivity m = open();
		ListView l = home(m, 20);
		// Page one starts at key 1030 and all 20 rows are also stored in ScanVideoTable.
		assertEquals(1030, item(l, 0).keyId);
		assertEquals(20, ScanVideoTable.getInstance().getCount());
		assertEquals("为你推荐了20条新视频", text(m.getWindow().getDecorView(), R.id.tv_header_tip));
		more(l);
		home(m, 30);
		assertEquals(1010, item(l, 20).keyId);
		// Page two is requested with fk=1011 and starts at 1010, and the cache grows to 30 rows.
		assertTrue(StubServer.requests().stream().anyMatch(r -> r.matches(".*/pv\\.json\\?.*fk=1011.*")));
		assertEquals(30, ScanVideoTable.getInstance().getCount());
		// A second activity serves both pages from the local cache, so the whole test makes only
		// one pv.json request.
		ListView local = home(open(), 20);
		assertEquals(1030, item(local, 0).keyId);
		more(local);
		Host.waitFor("the local page", () -> rows(local) == 30);
		assertEquals(1, StubServer.requests().stream().filter(r -> r.contains("/pv.json")).count());
		// A local_new_scanned value holding an invalid wid makes Home's load fail with the
		// net_error toast.
		Preferences.getInstance().save("local_new_scanned", "bad wid,");
		tab(open(), R.string.tab_label_home);
		Host.waitFor("the error toast", () -> m.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void zeroMListsDownloadedQueueAndAppliesNewKeys() throws Exception {
		Host.setUp(TYPE_WIFI);
		PrepDownloadQueueService s = Robolectric.buildService(PrepDownloadQueueService.class).create().startCommand(0, 1).get();
		Host.waitFor("the download service", () -> shadowOf(s).peekNextStartedService() != null);
		Intent next = shadowOf(s).getNextStartedService();
		assertEquals(20, PrepDownloadVideoTable.getInstance().getVideos().size());
		assertEquals(DownloadService.class.getName(), next.getComponent().getClassName());
		List<Video> q = PrepDownloadVideoTable.getInstance().getVideos();
		// A freshly queued video has keyId 0 until a Home load assigns one.
		assertEquals(0, q.get(0).keyId);
		downloaded(q.get(0).wid);
		downloaded(q.get(1).wid);
		// Two queue videos are marked cached and the network is set to mobile before opening, so
		// the 0M tab lists exactly those two.
		Host.setNetwork(TYPE_MOBILE);
		MainActivity m = open();
		ListView l = (ListView) m.findViewById(R.id.sov_zerom_list);
		assertEquals(2, rows(l));
		assertTrue(text(m.getWindow().getDecorView(), R.id.tv_header_tip).startsWith("已0流量下载2个视频,可观看"));
		downloaded(q.get(2).wid);
		// The action_zerom_change broadcast makes the open list reload and pick up the third
		// cached video.
		m.sendBroadcast(new Intent("action_zerom_change"));
		Host.idle(100);
		assertEquals(3, rows(l));
		// Clicking the keyless first row twice records its wid once in local_new_scanned, followed
		// by a comma.
		for (int i = 0; i < 2; i++) {
			l.performItemClick(row(l, 0), 0, 0);
			Host.idle(300);
		}
		assertEquals(q.get(0).wid + ",", Preferences.getInstance().get("local_new_scanned"));
		m.onBackPressed();
		Host.idle(600);
		home(m, 20);
		// Loading Home gives the recorded wid a key greater than 0 and empties local_new_scanned.
		Host.waitFor("the new key", () -> PrepDownloadVideoTable.getInstance().getVideo(q.get(0).wid).keyId > 0);
		assertEquals("", Preferences.getInstance().get("local_new_scanned"));
		tab(m, R.string.tab_label_0m);
		// With its new key the video moves from the top of the 0M list to index 2, and q1 now
		// comes first.
		assertEquals(q.get(1).wid, item(l, 0).wid);
		assertEquals(q.get(0).wid, item(l, 2).wid);
		// Clicking it again adds nothing to local_new_scanned, because the video now has a key.
		l.performItemClick(row(l, 2), 2, 2);
		assertEquals("", Preferences.getInstance().get("local_new_scanned"));
	}

	@Test
	public void favouriteFromRowsAndUnfavouriteFromTheList() throws Exception {
		Host.setUp(TYPE_WIFI);
		MainActivity m = open();
		ListView l = home(m, 20);
		String a = item(l, 0).wid, b = item(l, 1).wid;
		View r = row(l, 0);
		r.findViewById(R.id.rl_small_fav).performClick();
		// The first favourite click sets level 1 and asks whether to download; answering yes sets
		// level 2 and favdownload 1.
		assertEquals(1, level(r));
		answer("是否下载并保留视频", AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, level(r));
		assertEquals(1, FavoriteVideoTable.getInstance().getVideo(a).favdownload);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		Thread.sleep(5);
		r = row(l, 1);
		r.findViewById(R.id.rl_small_fav).performClick();
		// The second favourite shows no new dialog and is set to download directly, reaching level
		// 2 at once.
		assertEquals(first, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, level(r));
		assertEquals(1, FavoriteVideoTable.getInstance().getVideo(b).favdownload);
		// Giving a a stored size of 1 << 20 bytes is what makes the favourites header report 1.0M
		// in use.
		VideoStatusTable.getInstance().setSize(a, 1 << 20);
		tab(m, R.string.tab_label_fav);
		ListView f = (ListView) m.findViewById(R.id.sov_favorite_list);
		assertEquals(2, rows(f));
		// b, favourited last, is listed first, and its row shows the downloading status.
		assertEquals(b, item(f, 0).wid);
		assertEquals("已收藏2个视频,已保留2个,占用1.0M空间", text(m.getWindow().getDecorView(), R.id.tv_header_tip));
		r = row(f, 0);
		assertEquals("下载中", text(r, R.id.video_status_downloaded));
		r.findViewById(R.id.rl_small_fav).performClick();
		// Confirming removal drops the icon to level 0 and deletes the favourite row.
		answer("确定取消收藏吗？", AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, level(r));
		assertNull(FavoriteVideoTable.getInstance().getVideo(b));
	}

	@Test
	public void historyTabListsPlayedVideoWithSavedTraffic() throws Exception {
		Host.setUp(TYPE_WIFI);
		MainActivity m = open();
		ListView l = home(m, 20);
		String tip = text(m.getWindow().getDecorView(), R.id.tv_header_tip);
		tab(m, R.string.tab_label_history);
		// Before anything is played, the history tab shows the same header text as Home.
		assertEquals(tip, text(m.getWindow().getDecorView(), R.id.tv_header_tip));
		tab(m, R.string.tab_label_home);
		Video v = item(l, 0);
		l.performItemClick(row(l, 0), 0, 0);
		// Playing a row writes a history entry in the background, so it is polled for.
		Host.waitFor("the history row", () -> HistoryVideoTable.getInstance().getVideo(v.wid) != null);
		m.onBackPressed();
		Host.idle(600);
		// A 4 MB size with a quarter of the duration watched gives the 1.0M saved shown in the
		// header: 4 MB × 1/4 = 1 MB.
		VideoStatusTable.getInstance().setSize(v.wid, 4 << 20);
		VideoStatusTable.getInstance().setMaxWatchDuration(v.wid, v.duration / 4);
		tab(m, R.string.tab_label_history);
		ListView h = (ListView) m.findViewById(R.id.sov_history_list);
		assertEquals(1, rows(h));
		assertEquals(v.wid, item(h, 0).wid);
		assertEquals("已观看1个视频,累计节省1.0M流量", text(m.getWindow().getDecorView(), R.id.tv_header_tip));
	}
}
