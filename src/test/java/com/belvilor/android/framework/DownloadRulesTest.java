package com.belvilor.android.framework;

import static com.belvilor.android.vertical_ttfc.DownloadTest.notice;
import static com.belvilor.android.vertical_ttfc.DownloadTest.video;
import static com.belvilor.android.vertical_ttfc.DownloadTest.waitDl;
import static com.belvilor.android.vertical_ttfc.DownloadTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.ChannelTable;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.net.VideoBgDownloader;
import com.belvilor.android.framework.parser.DownloadUrlParser;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.update.UpdateService;
import com.belvilor.android.vertical_ttfc.Host;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.utils.FileDownloadUtil;
import com.belvilor.android.vertical_ttfc.utils.UpdateUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Rules under jobs 16-20: parse fallback order, segment and stop rules, MIME types, download checks, table saves. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

	private static String asked(Video v) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String r : StubServer.requests()) {
			if (r.contains("parse") && r.endsWith(URLEncoder.encode(v.url, "UTF-8"))) {
				sb.append(sb.length() > 0 ? "," : "").append(r.contains("parse.json") ? "waqu" : r.substring(4, r.indexOf('.')));
			}
		}
		return sb.toString();
	}

	@Test
	public void parseServicesFallBackByHost() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		DownloadUrlParser parser = new DownloadUrlParser();
		Object[][] cases = { { 1019, "pps" }, { 1009, "pps,waqu" }, { 1002, "flvxz" }, { 1008, "flvxz,waqu" },
				{ 1001, "flvcd" }, { 1006, "flvcd,flvxz" }, { 1012, "flvcd,flvxz,waqu" }, { 1014, "flvcd,flvxz,waqu" } };
		for (Object[] c : cases) {
			Video v = video((Integer) c[0]);
			String[] urls = parser.parseVideoDownloadUrl(v);
			assertEquals(v.url, c[1], asked(v));
			if ((Integer) c[0] == 1014) {
				assertNull(urls);
			} else {
				assertEquals("http://site.example/media/" + v.wid + "/0.flv", urls[0]);
			}
		}
		Video stored = video(1001);
		VideoStatusTable.getInstance().setDownloadUrl(stored.wid, "a@@@@b");
		StubServer.reset();
		assertArrayEquals(new String[] { "a", "b" }, parser.parseVideoDownloadUrl(stored));
		assertEquals("", asked(stored));
		assertArrayEquals(new String[] { "http://m3u8.youku.example/X1UJzRbb7h.m3u8" }, parser.parseOnlineUrl(video(1006)));
		assertArrayEquals(new String[] { "http://m3u8.tudou.example/QKFMKQuQA.m3u8" }, parser.parseOnlineUrl(video(1007)));
		assertEquals("", asked(video(1006)) + asked(video(1007)));
		Video noId = video(1006);
		noId.url = "http://v.youku.com/v_show/";
		assertEquals(0, parser.parseOnlineUrl(noId).length);
		assertEquals(2, parser.parseOnlineUrl(video(1019)).length);
	}

	@Test
	public void updateNeedsNewerVersionAndForcedUpdateReportsFailedDownload() throws Exception {
		Application app = (Application) Host.setUp(ConnectivityManager.TYPE_WIFI);
		UpdateService us = ServiceManager.getUpdateService();
		String soft = "{'soft':{'url':'http://stat.vendor.example/none','version':%d,'min_version':1,'description':'d','must-update':true}}";
		assertNull(us.checkVersionSync(String.format(soft, 1)));
		assertNull(us.checkVersionSync("{'soft':{'version':2}}"));
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateUtil.checkUpdate(screen, String.format(soft, 2), false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("the failure notice", () -> notice(app) != null && app.getString(R.string.update_failure)
				.equals(((TextView) notice(app).findViewById(R.id.down_tv)).getText().toString()));
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void segmentsUnder10KFailGoodFilesStayAndStopEndsTheDownload() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		VideoStatusTable t = VideoStatusTable.getInstance();
		VideoBgDownloader d = VideoBgDownloader.getInstance();
		String dir = FileHelper.getVideosDir();
		Video stopped = video(1015);
		d.downloadVideo(stopped);
		d.stop();
		Thread.sleep(1000);
		assertNull(t.getDownloadStatus(stopped.wid));
		assertFalse(new File(dir + stopped.wid + ".0").exists());
		Video small = video(1001), kept = video(1027);
		String seg = "http://site.example/media/" + kept.wid + "/";
		PrepDownloadVideoTable.getInstance().saveAll(Arrays.asList(kept));
		t.setDownloadUrl(small.wid, seg + "0.flv@@@@http://img.site.example/small.jpg");
		t.setDownloadUrl(kept.wid, seg + "9.flv@@@@" + seg + "1.flv");
		write(dir + kept.wid + ".0", 10 * 1024 + 1);
		write(dir + kept.wid + ".1", 10 * 1024);
		d.downloadVideo(small);
		d.downloadVideo(stopped);
		d.downloadVideo(kept);
		waitDl("the kept video", () -> "1".equals(t.getDownloadStatus(kept.wid)));
		assertEquals("2", t.getDownloadStatus(small.wid));
		assertEquals("", t.getDownloadUrl(small.wid));
		assertFalse(new File(dir + small.wid + ".1").exists());
		assertFalse(new File(dir + small.wid + ".1.downloading").exists());
		assertEquals("0", t.getDownloadStatus(stopped.wid));
		assertFalse(new File(dir + stopped.wid + ".0").exists());
		assertEquals(StubServer.SEGMENT_BYTES, new File(dir + kept.wid + ".1").length());
		assertEquals(String.valueOf(10 * 1024 + 1 + StubServer.SEGMENT_BYTES), t.getSize(kept.wid));
	}

	@Test
	public void mimeTypesAndDownloadChecks() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		String[][] types = { { "a.apk", "application/vnd.android.package-archive" }, { "b.MP4", "video/*" },
				{ "c.ogg", "audio/*" }, { "d.jpeg", "image/*" }, { "e.txt", "*/*" } };
		for (String[] type : types) {
			assertEquals(type[1], FileHelper.getMIMEType(type[0]));
		}
		Video v = new Video();
		v.wid = "w1";
		assertFalse(FileHelper.downloadedVideo(v.wid));
		write(FileHelper.getVideosDir() + "w1.0", 1);
		assertTrue(FileHelper.downloadedVideo(v.wid));
		assertFalse(FileHelper.downloadedFavVideo(v.wid));
		write(FileHelper.getFavsDir() + "w1.1", 1);
		assertFalse(FileHelper.fullDownloadedVideo(v));
		VideoStatusTable.getInstance().setDownloadUrl(v.wid, "a@@@@b");
		assertTrue(FileHelper.fullDownloadedFavVideo(v));
		assertFalse(FileHelper.fullDownloadedZeromVideo(v));
		assertTrue(FileDownloadUtil.generateFileName(12).matches("\\d{4}-\\d\\d-\\d\\d_12_\\.apk"));
		String app = FileHelper.getAppDir();
		FileDownloadUtil.saveToLocal(new ByteArrayInputStream(new byte[5000]), app, "whole.apk");
		assertEquals(5000, new File(app, "whole.apk").length());
		FileDownloadUtil.saveToLocal(new InputStream() {
			int n;

			public int read() throws IOException {
				if (n++ < 100) {
					return 1;
				}
				throw new IOException();
			}
		}, app, "cut.apk");
		assertFalse(new File(app, "cut.apk").exists());
	}

	@Test
	public void statusAndQueueSavingRules() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		VideoStatusTable t = VideoStatusTable.getInstance();
		assertNull(t.getVideo("w"));
		assertNull(t.getDownloadStatus("w"));
		t.setSize("w", 5);
		assertEquals("0", t.getDownloadStatus("w"));
		assertEquals("", t.getDownloadUrl("w"));
		t.setDownloadStatus("w", 1);
		t.setDownloadUrl("w", "u");
		t.setMaxwatchProgress("w", 7);
		t.setMaxWatchDuration("w", 9);
		Video s = t.getVideo("w");
		assertEquals("5 1 u 7 9", s.size + " " + s.downloadStatus + " " + s.downloadUrl + " " + s.maxWatchProgress + " " + s.maxWatchDuration);
		assertEquals("w", t.getDownloadedList().get(0).wid);
		PrepDownloadVideoTable q = PrepDownloadVideoTable.getInstance();
		q.saveAll(Arrays.asList(queued(0, "First", "c1")));
		q.saveAll(Arrays.asList(queued(5, "Second", "c2")));
		Video v = q.getVideo("it's");
		assertEquals("First 0 c1", v.title + " " + v.keyId + " " + v.channels.get(0).wid);
		assertEquals("name c2", ChannelTable.getInstance().getChannel("c2").name);
		q.updateScannedKeyIds(Arrays.asList("it's"), Arrays.asList("7"));
		q.updateScannedKeyIds(Arrays.asList("it's"), Arrays.asList("8"));
		assertEquals(7, q.getVideo("it's").keyId);
		assertTrue(q.remove("it's"));
		assertNull(q.getVideo("it's"));
	}

	private static Video queued(int id, String title, String channel) throws Exception {
		return new Video(new JSONObject().put("id", id).put("wid", "it's").put("title", title)
				.put("channels", new JSONArray().put(new JSONObject().put("wid", channel).put("name", "name " + channel))));
	}
}
