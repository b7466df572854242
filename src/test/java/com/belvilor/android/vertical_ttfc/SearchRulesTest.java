/*
 * Checks the rules behind search and settings. These are HistorySearchTable's deduplication and
 * order, and the history keyword list on SearchActivity with its expand, collapse and delete rows
 * when hot words fail to load. They also cover FileHelper.formatFileSize, the disk quota buttons
 * on the settings tab, and result screens started without input.
 */
package com.belvilor.android.vertical_ttfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_ttfc.tables.HistorySearchTable;
import com.belvilor.android.vertical_ttfc.ui.activities.ChannelResultActivity;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;
import com.belvilor.android.vertical_ttfc.ui.activities.SearchActivity;
import com.belvilor.android.vertical_ttfc.ui.activities.SearchResultActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Rules under jobs 7 and 9: HistorySearchTable, the history keyword list, FileHelper's sizes, the quota limits. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

	/**
	 * Saves each keyword and idles 50 ms after each, so the saves happen one after another in the
	 * given order.
	 */
	private static void save(String... keys) {
		for (String k : keys) {
			HistorySearchTable.getInstance().saveOrUpdate(k);
			Host.idle(50);
		}
	}

	@Test
	public void historyTableDedupesAndOrdersByLastSearch() {
		Host.setUp(ConnectivityManager.TYPE_MOBILE);
		// "a", saved twice, keeps one row and moves to the front; the apostrophe keyword is stored
		// as given.
		save("a", "it's", "b", "a");
		HistorySearchTable t = HistorySearchTable.getInstance();
		assertEquals(Arrays.asList("a", "b", "it's"), t.getAll());
		// Deleting "it" matches whole keywords only, so "it's" remains until deleted by name.
		t.delete("it");
		t.delete("it's");
		assertEquals(Arrays.asList("a", "b"), t.getAll());
	}

	@Test
	public void historyListExpandsAndDeletesAndSurvivesAFailedHotLoad() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_MOBILE);
		save("k1", "k2", "k3", "k4", "k5", "k6", "k7");
		// Nulling ServiceManager's static networkService by reflection makes the hot-word load
		// fail, which should hide the hot area but not the history.
		Field ns = ServiceManager.class.getDeclaredField("networkService");
		ns.setAccessible(true);
		ns.set(null, null);
		ActivityController<SearchActivity> c = SearchTest.search();
		SearchActivity s = c.get();
		Host.idle(300);
		assertEquals(View.GONE, s.findViewById(R.id.v_hot_area).getVisibility());
		View area = s.findViewById(R.id.v_history_area);
		assertEquals(View.VISIBLE, area.getVisibility());
		String more = s.getString(R.string.expand_more), less = s.getString(R.string.collapse_more);
		// Seven keywords show collapsed as the five newest plus the expand item. Expanding shows
		// all seven plus the collapse item, and clicking again goes back to six entries.
		assertEquals(Arrays.asList("k7", "k6", "k5", "k4", "k3", more), SearchTest.texts(area, R.id.tv_history_keyword));
		ViewGroup list = (ViewGroup) ((ViewGroup) s.findViewById(R.id.fl_search_history)).getChildAt(0);
		list.findViewById(R.id.more_search_keyword).performClick();
		assertEquals(Arrays.asList("k7", "k6", "k5", "k4", "k3", "k2", "k1", less), SearchTest.texts(area, R.id.tv_history_keyword));
		list.findViewById(R.id.more_search_keyword).performClick();
		assertEquals(6, SearchTest.texts(area, R.id.tv_history_keyword).size());
		list.findViewById(R.id.more_search_keyword).performClick();
		// Leaving the list expanded and then pausing and resuming rebuilds it collapsed.
		c.pause().resume();
		assertEquals(6, SearchTest.texts(area, R.id.tv_history_keyword).size());
		// Rows are found by their Integer tag. After the row tagged 2 (k5) is deleted, the next
		// row takes that tag, so the second delete removes k4.
		for (int i = 0; i < 2; i++) {
			row(list, 2).findViewById(R.id.img_delete).performClick();
		}
		assertEquals(Arrays.asList("k7", "k6", "k3", "k2", "k1"), HistorySearchTable.getInstance().getAll());
		assertEquals(Arrays.asList("k7", "k6", "k3", "k2", "k1"), SearchTest.texts(area, R.id.tv_history_keyword));
		// The row tagged 3 is now k2, and clicking it starts a search with that keyword.
		row(list, 3).performClick();
		assertEquals("k2", SearchTest.next(s, "keyword"));
		// Deleting the first row five times empties the history and hides the area.
		for (int i = 0; i < 5; i++) {
			row(list, 0).findViewById(R.id.img_delete).performClick();
		}
		assertEquals(View.GONE, area.getVisibility());
	}

	/**
	 * Returns the child whose tag equals the index, and fails the test when none matches.
	 */
	private static View row(ViewGroup list, int index) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Integer.valueOf(index).equals(list.getChildAt(i).getTag())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + index);
	}

	@Test
	public void sizesFormat() {
		// Worked values: 0 shows as "0M", sizes under 1024 in bytes, 1536 as 1.5K, and 3 << 29,
		// one and a half GiB, as 1.5G.
		long[] sizes = { 0, 512, 1023, 1024, 1536, 1L << 20, 100L << 20, 1L << 30, 3L << 29 };
		List<String> want = Arrays.asList("0M", "512.0B", "1023.0B", "1.0K", "1.5K", "1.0M", "100.0M", "1.0G", "1.5G");
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(want.get(i), FileHelper.formatFileSize(sizes[i]));
		}
	}

	@Test
	public void quotaStaysBetween100MBAndTheFreeDisk() throws Exception {
		MainActivity m = SearchTest.launch(ConnectivityManager.TYPE_MOBILE);
		SearchTest.tab(m, R.string.tab_label_settings);
		// Two reduce clicks cannot go below 100 MiB, and the refused click shows the minimum
		// toast.
		for (int i = 0; i < 2; i++) {
			SettingsFeedbackTest.click(m, R.id.btn_reduce_space);
		}
		assertEquals(String.valueOf(100L << 20), Preferences.getInstance().get("zerom_disk_count"));
		assertEquals("为了观看流畅,请至少保留100.0M", ShadowToast.getTextOfLatestToast());
		// Twenty-one add clicks stop at 2100 MiB, and the last one shows the too-large toast.
		for (int i = 0; i < 21; i++) {
			SettingsFeedbackTest.click(m, R.id.btn_add_space);
		}
		assertEquals(String.valueOf(2100L << 20), Preferences.getInstance().get("zerom_disk_count"));
		assertEquals("为了保障手机运行流畅,请不要开辟太大的空间", ShadowToast.getTextOfLatestToast());
		// Registering a root directory with no free blocks, then switching tabs away and back,
		// makes settings show 0M free.
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 1 << 20, 0, 0);
		SearchTest.tab(m, R.string.tab_label_feedback);
		SearchTest.tab(m, R.string.tab_label_settings);
		assertEquals("手机剩余\n0M", ((TextView) m.findViewById(R.id.tv_exists_len_title)).getText().toString());
	}

	@Test
	public void resultScreensWithoutKeywordOrChannelClose() {
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		// A screen that finishes in onCreate is not resumed on a device, so only create runs here.
		assertTrue(Robolectric.buildActivity(SearchResultActivity.class).create().get().isFinishing());
		assertTrue(Robolectric.buildActivity(ChannelResultActivity.class).create().get().isFinishing());
	}
}
