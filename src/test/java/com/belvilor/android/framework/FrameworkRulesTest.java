/*
 * Tests rules of framework parts under Robolectric: Config's private XML handler driven by a SAX
 * parser, the URL and thumbnail builders of both WaquAPI classes, EventCache clearing, Video
 * ordering, a cancelled DataRequest, SeparatedListAdapter position mapping and the alarms
 * LaunchActivity sets. Most tests begin with Host.setUp for a network type and read results back
 * through BackgroundTest's static helpers stored, alarms and trigger. Config's values are static
 * and outlive a test, so the parse test restores them with Config.init before it ends.
 */
package com.belvilor.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.analytics.Event;
import com.belvilor.android.framework.analytics.EventCache;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.service.DataRequest;
import com.belvilor.android.framework.service.IConsumer;
import com.belvilor.android.framework.service.ScanVideoProducer;
import com.belvilor.android.vertical_ttfc.BackgroundTest;
import com.belvilor.android.vertical_ttfc.Host;
import com.belvilor.android.vertical_ttfc.ui.activities.LaunchActivity;
import com.belvilor.android.vertical_ttfc.ui.adapters.HistoryAdapter;
import com.belvilor.android.vertical_ttfc.ui.adapters.SeparatedListAdapter;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** Rules: Config's parse, both WaquAPI URL builders, EventCache's clearing bound, SeparatedListAdapter, launch alarms. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

	/**
	 * Named by class name in the XML's external-parser attribute, so the instance that handles the
	 * tags is made outside the test and can only report back through the static list; the parse
	 * test expects exactly [x, y], so the tag carrying the attribute and the tags nested in it
	 * reach parseTag, and a later sibling such as z does not.
	 */
	public static class Tags implements Config.IExternalSaxParser {
		static final List<String> seen = new ArrayList<String>();

		@Override
		public void parseTag(String uri, String localName, String name, Attributes attributes) {
			seen.add(localName);
		}
	}

	/**
	 * Builds Config's private nested ConfigXmlHandler through its declared no-argument constructor
	 * made accessible, then feeds it the UTF-8 bytes of the XML; it returns null when the parse
	 * completes and the thrown exception otherwise, so a caller can assert either outcome without
	 * a try block.
	 */
	private static Exception parse(String xml) throws Exception {
		Constructor<?> handler = Class.forName(Config.class.getName() + "$ConfigXmlHandler").getDeclaredConstructor();
		handler.setAccessible(true);
		try {
			// The cast is needed because newInstance returns Object and parse takes a
			// DefaultHandler.
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), (DefaultHandler) handler.newInstance());
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	/**
	 * Snapshot of ten static Config fields in a fixed order, so one assertEquals compares them all
	 * and a later snapshot shows exactly which fields a parse changed.
	 */
	private static List<Object> config() {
		return Arrays.asList(Config.CLIENT_TAG, Config.PACKAGE_ID, Config.DEFAULT_DATABASE, Config.WEIXIN_ID, Config.DEFAULT_ZEROM_SPACE,
				Config.LOG_TAG, Config.LOG_CLOSED, Config.LOG_ERR_FEED, Config.ALARM_POLLING_NAME, Config.POLLING_INTERVAL);
	}

	@Test
	public void configParseFallbacksAndStops() throws Exception {
		// Setup runs first so the snapshot below holds the values Config loads at start, which
		// Config.init must bring back at the end.
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		List<Object> shipped = config();
		assertNull(parse("<config client-tag='abc'><database/><share/><space zerom='500'/><log closed='true' feed='no'/>"
				+ "<x external-parser='" + Tags.class.getName() + "'><y/></x><z/><alarm-push push-polling='P' interval='60'/></config>"));
		// Traced field by field: PACKAGE_ID and LOG_TAG take the client tag abc when no
		// package-suffix or log tag is given, the empty share tag leaves WEIXIN_ID empty, zerom
		// 500 is scaled by 2^20 to 524288000, and interval '60' is kept as the long 60.
		assertEquals(Arrays.asList("abc", "abc", "ttfc.db", "", 500 << 20, "abc", false, true, "P", 60L), config());
		assertEquals(Arrays.asList("x", "y"), Tags.seen);
		// The parse fails at alarm-push, which has no interval; push-polling Q is already stored
		// by then, but the share and space tags after it never apply, so WEIXIN_ID stays empty and
		// the zerom space stays 500 << 20 while client tag d and package suffix e are taken.
		assertNotNull(parse("<config client-tag='d' package-suffix='e'><alarm-push push-polling='Q'/><share weixin-id='w'/><space zerom='1'/></config>"));
		assertEquals(Arrays.asList("d", "e", "ttfc.db", "", 500 << 20, "abc", false, true, "Q", 60L), config());
		// Without this reset the parsed values would stay in Config's static fields and be seen by
		// later tests in the same JVM.
		Config.init();
		assertEquals(shipped, config());
	}

	@Test
	public void getUrlAndThumbnailsOfBothApis() throws Exception {
		com.belvilor.android.vertical_ttfc.config.ParamBuilder params = new com.belvilor.android.vertical_ttfc.config.ParamBuilder();
		params.append("q", "a b&c=中");
		params.append("page", 2);
		// Form encoding in UTF-8: the space becomes +, & becomes %26, = becomes %3D and the CJK
		// character becomes its three UTF-8 bytes, each percent-encoded.
		String query = "?q=a+b%26c%3D%E4%B8%AD&page=2";
		// Framework builder: a path plus a non-empty list gives path, ? and the query; null list
		// and null path give an empty string; an empty list gives the bare path with no ?. The
		// thumbnail path splits the id into its first two, next two and next three characters,
		// then the whole id with .jpg.
		assertEquals(Arrays.asList("s.json" + query, "", "u", "http://img.site.example/thumbnails/ab/cd/efg/abcdefgh.jpg"),
				Arrays.asList(WaquAPI.parseGetUrl(params.getParamList(), "s.json"), WaquAPI.parseGetUrl(null, null),
						WaquAPI.parseGetUrl(new ArrayList<org.apache.http.NameValuePair>(), "u"), WaquAPI.getThumbnailUrl("abcdefgh")));
		// App builder: a null path yields only the query, a null list returns the path as given,
		// empty or not, and the thumbnail uses the same layout on a different host.
		assertEquals(Arrays.asList(query, "", "u", "http://img.vendor.example/thumbnails/ab/cd/efg/abcdefgh.jpg"),
				Arrays.asList(com.belvilor.android.vertical_ttfc.config.WaquAPI.parseGetUrl(params.getParamList(), null),
						com.belvilor.android.vertical_ttfc.config.WaquAPI.parseGetUrl(null, ""),
						com.belvilor.android.vertical_ttfc.config.WaquAPI.parseGetUrl(null, "u"),
						com.belvilor.android.vertical_ttfc.config.WaquAPI.getThumbnailUrl("abcdefgh")));
	}

	/**
	 * Clearing removes only what the last read returned: b is inserted after getAllEvents read a,
	 * so clearAllEvents deletes a and keeps b, and a second clear with no read in between still
	 * keeps b.
	 */
	@Test
	public void clearingKeepsEventsNewerThanTheRead() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		EventCache cache = Analytics.getInstance().getEventCache();
		Event a = new Event("a", "k:1");
		cache.insertEvent(a);
		// An event's text is type, ts, any extra pairs as passed, then the id the table gave it, 1
		// for the first row.
		assertEquals(Arrays.asList("type:a,ts:" + a.time + ",k:1,id:1"), cache.getAllEvents());
		Event b = new Event("b");
		// b is set 1000 ms after a so its timestamp lies beyond the read's bound even if both
		// events were created in the same millisecond.
		b.time = a.time + 1000;
		cache.insertEvent(b);
		cache.clearAllEvents();
		assertEquals("[type:b,ts:" + b.time + ",id:2]", BackgroundTest.stored());
		cache.clearAllEvents();
		assertEquals("[type:b,ts:" + b.time + ",id:2]", BackgroundTest.stored());
	}

	/**
	 * Keys 1, 3, 3, 2 sort to swid2, swid3, swid4, swid1: descending by keyId, with the two key-3
	 * videos left in list order, which Collections.sort keeps because it is a stable sort.
	 */
	@Test
	public void videosSortByKeyKeepingEqualKeysInOrder() throws Exception {
		List<Video> list = FrameworkTest.videos("s", 4);
		int[] keys = { 1, 3, 3, 2 };
		for (int i = 0; i < 4; i++) {
			list.get(i).keyId = keys[i];
		}
		Collections.sort(list);
		List<String> wids = new ArrayList<String>();
		for (Video v : list) {
			wids.add(v.wid);
		}
		assertEquals("[swid2, swid3, swid4, swid1]", wids.toString());
	}

	@Test
	public void cancelledRequestLeavesItsKeyToTheNext() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		// The framework package's ParamBuilder, not the app's one used in the URL test.
		ParamBuilder params = new ParamBuilder();
		params.append("size", 20);
		String url = WaquAPI.parseGetUrl(params.getParamList(), WaquAPI.LATEST_VIDEOS);
		List<Object> got = new ArrayList<Object>();
		IConsumer<List<Video>> consumer = new IConsumer<List<Video>>() {
			@Override
			public void onResponse(List<Video> result) {
				// Records only the size, while errors add the throwable itself, so any failure
				// shows up in the final list comparison.
				got.add(result.size());
			}

			@Override
			public void onError(String message, Throwable throwable) {
				got.add(throwable);
			}
		};
		DataRequest first = DataRequest.create(ScanVideoProducer.TYPE).setRequestUrl(url).setConsumer(consumer);
		first.submit();
		// Cancelling must succeed while the first request is still pending; the second request
		// then has the same type and URL and must still be served.
		assertTrue(ServiceManager.getDataService().cancelProduce(first));
		DataRequest.create(ScanVideoProducer.TYPE).setRequestUrl(url).setConsumer(consumer).submit();
		Host.waitFor("the second request's videos", () -> !got.isEmpty());
		// The pause gives the cancelled request time to deliver a late callback, which would add a
		// second entry to got.
		Host.idle(300);
		assertEquals(Arrays.asList(20), got);
	}

	/**
	 * With sections of 2 and 3 rows the adapter has 7 positions: header A, two rows, header B,
	 * three rows. Headers take view type 0 and are disabled; each section's own types are shifted
	 * past those before it, so one's single type becomes 1 and two's types 0 and 1 become 2 and 3,
	 * for 4 types in all.
	 */
	@Test
	public void sectionPositionsAndShiftedViewTypes() throws Exception {
		Application app = Host.setUp(ConnectivityManager.TYPE_WIFI);
		SeparatedListAdapter list = new SeparatedListAdapter(app);
		HistoryAdapter one = new HistoryAdapter(app), two = new HistoryAdapter(app) {
			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return position % 2;
			}
		};
		one.setList(FrameworkTest.videos("a", 2));
		two.setList(FrameworkTest.videos("b", 3));
		list.addSection("A", one);
		list.addSection("B", two);
		List<String> rows = new ArrayList<String>();
		// The loop runs to getCount inclusive to probe one position past the end, which gives a
		// null item, type -1 and enabled true.
		for (int i = 0; i <= list.getCount(); i++) {
			Object item = list.getItem(i);
			rows.add((item instanceof com.belvilor.android.framework.domain.entity.Video ? ((com.belvilor.android.framework.domain.entity.Video) item).wid : item)
					+ " " + list.getItemViewType(i) + " " + list.isEnabled(i));
		}
		assertEquals("[A 0 false, awid1 1 true, awid2 1 true, B 0 false, bwid1 2 true, bwid2 3 true, bwid3 2 true, null -1 true]", rows.toString());
		assertEquals(4, list.getViewTypeCount());
	}

	@Test
	public void launchSetsThreeAlarmsAndKeepsServiceAlarms() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_MOBILE);
		// Launched on a mobile network; the next assertion expects three repeating alarms: flush
		// every 300000 ms, download prep every 1800000 ms and the zero-traffic tip every 900000
		// ms, sorted by TreeSet for a stable order.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Host.waitFor("the launch", launch::isFinishing);
		assertEquals("[EventFlushService 300000, PrepDownloadQueueService 1800000, action_zerom_tip 900000]", new TreeSet<String>(BackgroundTest.alarms()).toString());
		long flush = BackgroundTest.trigger("EventFlushService"), prep = BackgroundTest.trigger("PrepDownloadQueueService");
		// The clock moves on before the second launch, so if that launch set the service alarms
		// again their trigger times would differ from the saved ones.
		Host.idle(100);
		LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Host.waitFor("the second launch", again::isFinishing);
		// Same trigger times and still three alarms show the second launch left the existing
		// alarms in place.
		assertEquals(Arrays.asList(flush, prep, 3), Arrays.asList(BackgroundTest.trigger("EventFlushService"),
				BackgroundTest.trigger("PrepDownloadQueueService"), BackgroundTest.alarms().size()));
	}
}
