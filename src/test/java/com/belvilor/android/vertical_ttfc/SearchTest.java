/*
 * Exercises the search flow against the stub server. launch boots the splash into MainActivity on
 * a chosen network, tab switches the bottom bar and waits for the title, and search builds
 * SearchActivity directly with refer set to phome. texts and next read back shown keywords and the
 * keyword handed to the next screen, and rows counts only data rows. SearchRulesTest reuses these
 * helpers.
 */
package com.belvilor.android.vertical_ttfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.domain.entity.Channel;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_ttfc.config.WaquAPI;
import com.belvilor.android.vertical_ttfc.tables.HistorySearchTable;
import com.belvilor.android.vertical_ttfc.ui.activities.ChannelResultActivity;
import com.belvilor.android.vertical_ttfc.ui.activities.LaunchActivity;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;
import com.belvilor.android.vertical_ttfc.ui.activities.SearchActivity;
import com.belvilor.android.vertical_ttfc.ui.activities.SearchResultActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Jobs 9-11: the search screen, paged search results with the ad banner, a channel list from a tag. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Unlike PlayTest.home, this neither sets a MAC nor waits for the feed.
	 */
	static MainActivity launch(int net) throws Exception {
		Host.setUp(net);
		LaunchActivity l = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Host.waitFor("the splash", () -> l.isFinishing());
		return Host.startNext(l, MainActivity.class);
	}

	static void tab(MainActivity m, int label) throws Exception {
		((RadioGroup) m.findViewById(R.id.main_radio)).findViewWithTag(m.getString(label)).performClick();
		TextView title = (TextView) m.findViewById(R.id.titleText);
		Host.waitFor("tab " + m.getString(label), () -> m.getString(label).equals(title.getText().toString()));
	}

	static ActivityController<SearchActivity> search() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("refer", "phome");
		return Robolectric.buildActivity(SearchActivity.class, i).setup();
	}

	/**
	 * Collects TextView texts depth-first in layout order; id 0 takes every TextView, and any
	 * other id takes only views with that id.
	 */
	static List<String> texts(View v, int id) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView && (id == 0 || v.getId() == id)) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
		}
		return out;
	}

	static String next(Activity a, String extra) {
		return shadowOf(a).getNextStartedActivity().getStringExtra(extra);
	}

	private static int rows(ListView l) {
		return l.getCount() - l.getFooterViewsCount() - l.getHeaderViewsCount();
	}

	@Test
	public void searchScreen() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_MOBILE);
		ActivityController<SearchActivity> c = search();
		SearchActivity s = c.get();
		ViewGroup hot = (ViewGroup) s.findViewById(R.id.fl_search_hot);
		Host.waitFor("hot words", () -> hot.getChildCount() > 0);
		List<String> want = new ArrayList<String>();
		// The expected hot words are the key order of the "queries" object in the same response,
		// fetched synchronously. At least two are needed for the second-word click below.
		new JSONObject(ServiceManager.getNetworkService().getSync(WaquAPI.HOTS_QUERY)).getJSONObject("queries").keys().forEachRemaining(want::add);
		assertTrue(want.size() > 1);
		assertEquals(want, texts(hot, 0));
		View history = s.findViewById(R.id.v_history_area);
		assertEquals(View.GONE, history.getVisibility());

		EditText et = (EditText) s.findViewById(R.id.et_keyword);
		TextView btn = (TextView) s.findViewById(R.id.btn_search);
		et.setText("足球");
		assertEquals(s.getString(R.string.action_search), btn.getText().toString());
		// Search starts the result screen with the typed keyword, after which the button reads
		// cancel.
		btn.performClick();
		assertEquals("足球", next(s, "keyword"));
		assertEquals(s.getString(R.string.action_cancel), btn.getText().toString());
		Host.idle(100);
		((ViewGroup) hot.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(want.get(1), next(s, "keyword"));
		// Pausing and resuming reloads history, newest first.
		c.pause().resume();
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(Arrays.asList(want.get(1), "足球"), texts(history, R.id.tv_history_keyword));
		ViewGroup list = (ViewGroup) ((ViewGroup) s.findViewById(R.id.fl_search_history)).getChildAt(0);
		list.getChildAt(0).findViewById(R.id.img_delete).performClick();
		assertEquals(Arrays.asList("足球"), HistorySearchTable.getInstance().getAll());
		assertEquals(Arrays.asList("足球"), texts(history, R.id.tv_history_keyword));
		btn.performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void resultsPageWithAdBanner() throws Exception {
		MainActivity m = launch(ConnectivityManager.TYPE_WIFI);
		File dir = new File(FileHelper.getAppDir());
		// The ad APK counts as ready when the app directory holds exactly one file, ending in
		// .apk.
		Host.waitFor("the ad APK", () -> dir.list().length == 1 && dir.list()[0].endsWith(".apk"));
		m.findViewById(R.id.title_right_rl).performClick();
		SearchActivity s = Host.startNext(m, SearchActivity.class);
		((EditText) s.findViewById(R.id.et_keyword)).setText("足球");
		s.findViewById(R.id.btn_search).performClick();
		SearchResultActivity r = Host.startNext(s, SearchResultActivity.class);
		ListView l = (ListView) r.findViewById(R.id.sov_list);
		// The first page has 20 rows; selecting the last one loads a second page, making 24 in
		// all.
		Host.waitFor("page 1", () -> rows(l) == 20);
		assertEquals(View.VISIBLE, r.findViewById(R.id.include_ad).getVisibility());
		assertEquals("球迷助手：比分直播 一键安装", ((TextView) r.findViewById(R.id.tv_ad)).getText().toString());
		l.setSelection(19);
		Host.waitFor("page 2", () -> rows(l) == 24);
		// Install opens the downloaded APK with ACTION_VIEW and the package-archive MIME type.
		r.findViewById(R.id.btn_ad_install).performClick();
		Intent install = shadowOf(r).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(dir, dir.list()[0]).getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void tagOnAResultRowOpensTheChannel() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_MOBILE);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", "足球");
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
		ListView l = (ListView) r.findViewById(R.id.sov_list);
		Host.waitFor("results", () -> rows(l) > 0 && l.getChildCount() > 0);
		TextView tag = null;
		// Scans visible rows in order until one carries the wanted tag text.
		for (int n = 0; tag == null; n++) {
			ViewGroup tags = (ViewGroup) l.getChildAt(n).findViewById(R.id.ll_tags);
			for (int t = 0; t < tags.getChildCount(); t++) {
				if ("技巧教学".equals(((TextView) tags.getChildAt(t)).getText().toString())) {
					tag = (TextView) tags.getChildAt(t);
				}
			}
		}
		tag.performClick();
		ChannelResultActivity c = Host.startNext(r, ChannelResultActivity.class);
		// The channel screen receives the channel's wid, which every listed video must carry in
		// its channels.
		String wid = c.getIntent().getStringExtra("wid");
		assertEquals(tag.getText().toString(), ((TextView) c.findViewById(R.id.titleText)).getText().toString());
		ListView cl = (ListView) c.findViewById(R.id.sov_list);
		Host.waitFor("the channel list", () -> rows(cl) == 20);
		cl.setSelection(rows(cl) - 1);
		// Scrolling to the end loads a second page of 2 rows, making 22.
		Host.waitFor("the channel's second page", () -> rows(cl) == 22);
		for (int n = 0; n < rows(cl); n++) {
			boolean in = false;
			for (Channel ch : ((Video) cl.getItemAtPosition(n)).channels) {
				in |= ch.wid.equals(wid);
			}
			assertTrue(in);
		}
		// A further scroll to the end must not request page 3, and page 2 must have been requested
		// exactly once, according to the stub server's request log.
		cl.setSelection(rows(cl) - 1);
		Host.idle(500);
		String url = "/c/" + wid + ".json?";
		assertEquals(1, StubServer.requests().stream().filter(q -> q.contains(url) && q.contains("page=2")).count());
		assertEquals(0, StubServer.requests().stream().filter(q -> q.contains(url) && q.contains("page=3")).count());
	}
}
