/*
 * Robolectric tests drive the app's download paths against StubServer. They cover the update
 * dialog fetching an APK and offering to install it, the ad APK that launch fetches only on Wi-Fi,
 * and DownloadService fetching favourites before the prep queue. They also cover
 * PrepDownloadQueueService storing the queue and starting DownloadService, and the 0M cache being
 * trimmed to a stored quota. Each test calls Host.setUp first to reset the server and pick the
 * network, then builds activities or services and polls with Host.waitFor or waitDl until the
 * expected files, rows or notifications appear.
 */
package com.belvilor.android.vertical_ttfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.service.VideoExpireder;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_ttfc.components.DownloadService;
import com.belvilor.android.vertical_ttfc.components.PrepDownloadQueueService;
import com.belvilor.android.vertical_ttfc.ui.activities.LaunchActivity;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;
import com.belvilor.android.vertical_ttfc.utils.FileDownloadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Jobs 16-20: update check, ad APK at launch, background downloads, queue refresh, 0M quota trimming. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * SEG is the size of one media segment served by StubServer, so every fully downloaded segment
	 * file must be exactly this long.
	 */
	static final int WIFI = ConnectivityManager.TYPE_WIFI, SEG = StubServer.SEGMENT_BYTES;

	/** A catalog video (stubs/catalog.json) by id, with its wid and page URL. */
	public static Video video(int id) throws Exception {
		// Catalog entries are read by position, starting at id 1001, so video(1015) reads index
		// 14; an id below 1001 or past the end makes getJSONObject throw.
		JSONObject c = new JSONObject(new String(Files.readAllBytes(Paths.get(StubServer.CATALOG)), "UTF-8"))
				.getJSONArray("videos").getJSONObject(id - 1001);
		// Only wid and url are copied from the catalog entry into the JSON handed to Video.
		return new Video(new JSONObject().put("wid", c.getString("wid")).put("url", c.getString("url")));
	}

	/** Host.waitFor, waking VideoBgDownloader from the 15 s pause it takes before each video. */
	public static void waitDl(String what, Callable<Boolean> cond) throws Exception {
		Host.waitFor(what, () -> {
			// On every poll, each live thread's stack is scanned, and a thread sleeping inside
			// VideoBgDownloader is interrupted so the next video starts at once; otherwise every
			// video would cost a real pause against waitFor's 30 second limit.
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				String s = Arrays.toString(t.getStackTrace());
				if (s.contains("Thread.sleep(") && s.contains("VideoBgDownloader")) {
					t.interrupt();
				}
			}
			// The condition runs after the interrupts, so a downloader released on this poll is
			// usually seen as finished only on a later one.
			return cond.call();
		});
	}

	/**
	 * Writes the given number of zero bytes, replacing any existing content; the parent directory
	 * must already exist.
	 */
	public static void write(String path, int bytes) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[bytes]);
		}
	}

	/** The update download's notification as shown, or null. */
	public static View notice(Context app) {
		// The update notification is posted under the id R.id.down_pb. Applying contentView
		// inflates real views so the progress bar and text can be read, and calling this again
		// re-inflates the latest posted version.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.id.down_pb);
		return n == null ? null : n.contentView.apply(app, null);
	}

	static String status(Video v) {
		// The tests read "1" as fully downloaded and "0" as not downloaded or removed.
		return VideoStatusTable.getInstance().getDownloadStatus(v.wid);
	}

	@Test
	public void updateDialogDownloadsApkAndAsksToInstall() throws Exception {
		Application app = Host.setUp(WIFI);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog appears only after the app's update check reaches the server, so it is polled
		// for rather than read at once.
		Host.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message text sits two levels deep in the dialog's view, as the first child of the
		// first child, so a layout change breaks the cast.
		View text = ((ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getChildAt(0);
		assertEquals("1. 新增频道页\n2. 修正播放进度", ((TextView) text).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// notice is called afresh in each check because the notification is reposted as progress
		// advances; completion means progress 100 and the update_success text.
		Host.waitFor("the finished notification", () -> notice(app) != null && ((ProgressBar) notice(app).findViewById(R.id.down_pb)).getProgress() == 100
				&& app.getString(R.string.update_success).equals(((TextView) notice(app).findViewById(R.id.down_tv)).getText().toString()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK must land directly in the app's files directory with the full 20 KB the server
		// sends.
		File apk = new File(install.getData().getPath());
		assertEquals(app.getFilesDir(), apk.getParentFile());
		assertEquals(20 * 1024, apk.length());
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.id.down_pb);
		// Tapping the finished notification opens the same file as the install intent.
		assertEquals(install.getData(), shadowOf(n.contentIntent).getSavedIntent().getData());
		assertFalse(main.isFinishing());
	}

	@Test
	public void adApkIsFetchedAtLaunchOnWifiOnly() throws Exception {
		// With a mobile network and an APK already in the app directory, launching must neither
		// fetch nor delete anything in the next half second.
		Host.setUp(ConnectivityManager.TYPE_MOBILE);
		File dir = new File(FileHelper.getAppDir());
		write(dir + "/2013-01-01_2_.apk", 10);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		Host.idle(500);
		assertArrayEquals(new String[] { "2013-01-01_2_.apk" }, dir.list());
		Host.setNetwork(WIFI);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		// On Wi-Fi the new file is named by generateFileName(3), and the older APK is removed so
		// only this one remains.
		String name = FileDownloadUtil.generateFileName(3);
		Host.waitFor("the ad APK", () -> new File(dir, name).length() == 20 * 1024);
		assertArrayEquals(new String[] { name }, dir.list());
		// Shrinking the file to 10 bytes and launching again shows that an existing file of that
		// name is not fetched again, even though its size differs from the server's.
		write(dir + "/" + name, 10);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		Host.idle(1000);
		assertEquals(10, new File(dir, name).length());
	}

	/** Under the start's native graphics, as the thumbnail is stored after the last segment. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void wifiDownloadsFavouritesThenTheQueue() throws Exception {
		// Graphics are warmed before setUp so the thumbnail decode on a background thread does not
		// come first.
		Host.warmNativeGraphics();
		Host.setUp(ConnectivityManager.TYPE_MOBILE);
		Video fav = video(1015), prep = video(1027);
		// favdownload = 1 marks the favourite as one whose video should be kept.
		fav.favdownload = 1;
		FavoriteVideoTable.getInstance().save(fav);
		PrepDownloadVideoTable.getInstance().saveAll(Arrays.asList(prep));
		// On a mobile network the service stops itself right after the first start command.
		ServiceController<DownloadService> sc = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(sc.get()).isStoppedBySelf());
		Host.setNetwork(WIFI);
		// A second start command with a new start id is sent to the same service once Wi-Fi is up.
		sc.startCommand(0, 2);
		waitDl("the queued video", () -> "1".equals(status(prep)));
		sc.destroy();
		assertEquals("1", status(fav));
		// Each video has two segments, numbered from 0; favourites are stored under getFavsDir and
		// queued videos under getVideosDir.
		for (int i = 0; i < 2; i++) {
			assertEquals(SEG, new File(FileHelper.getFavsDir() + fav.wid + "." + i).length());
			assertEquals(SEG, new File(FileHelper.getVideosDir() + prep.wid + "." + i).length());
		}
		// The stored size is the sum of both segments, kept as a string.
		assertEquals(String.valueOf(2 * SEG), VideoStatusTable.getInstance().getSize(prep.wid));
		List<String> got = StubServer.requests();
		// The favourite's last segment is requested before the queued video's first one, so
		// favourites are finished first.
		assertTrue(got.indexOf("GET site.example/media/" + fav.wid + "/1.flv") < got.indexOf("GET site.example/media/" + prep.wid + "/0.flv"));
	}

	@Test
	public void queueRefreshStoresTheQueueAndStartsDownloads() throws Exception {
		Application app = Host.setUp(WIFI);
		ServiceController<PrepDownloadQueueService> sc = Robolectric.buildService(PrepDownloadQueueService.class).create().startCommand(0, 1);
		Host.waitFor("the queue", () -> shadowOf(sc.get()).isStoppedBySelf());
		assertEquals(20, PrepDownloadVideoTable.getInstance().getVideos().size());
		// getNextStartedService consumes the recorded intent, so the next check sees only the
		// second run's start.
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// A second refresh starts DownloadService again at once, and after it settles the queue
		// still holds 20 entries rather than a doubled list.
		Robolectric.buildService(PrepDownloadQueueService.class).create().startCommand(0, 1);
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Host.idle(500);
		assertEquals(20, PrepDownloadVideoTable.getInstance().getVideos().size());
	}

	@Test
	public void downloadTrimsThe0MCacheToTheQuota() throws Exception {
		// The cast to the framework Application is needed for setPlayVideo.
		com.belvilor.android.framework.Application app = (com.belvilor.android.framework.Application) Host.setUp(WIFI);
		Video old = video(1001), playing = video(1002), next = video(1027);
		for (Video v : new Video[] { old, playing }) {
			// Two videos start fully cached, with two segments each, a download URL and status 1.
			write(FileHelper.getVideosDir() + v.wid + ".0", SEG);
			write(FileHelper.getVideosDir() + v.wid + ".1", SEG);
			VideoStatusTable.getInstance().setDownloadUrl(v.wid, "a@@@@b");
			VideoStatusTable.getInstance().setDownloadStatus(v.wid, 1);
		}
		PrepDownloadVideoTable.getInstance().saveAll(Arrays.asList(old, playing, next));
		// The quota allows LAST_SPACE plus three segments, while four segments are already cached
		// before next is fetched.
		Preferences.getInstance().save("zerom_disk_count", String.valueOf(VideoExpireder.LAST_SPACE + 3 * SEG));
		// Marking playing as the current video keeps its files and queue row through the trim.
		app.setPlayVideo(playing);
		ServiceController<DownloadService> sc = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		waitDl("the next video", () -> "1".equals(status(next)));
		sc.destroy();
		// The older video loses its segment files, its queue row and its downloaded status; the
		// playing one keeps all three.
		assertFalse(new File(FileHelper.getVideosDir() + old.wid + ".0").exists());
		assertNull(PrepDownloadVideoTable.getInstance().getVideo(old.wid));
		assertEquals("0", status(old));
		assertTrue(new File(FileHelper.getVideosDir() + playing.wid + ".1").exists());
		assertNotNull(PrepDownloadVideoTable.getInstance().getVideo(playing.wid));
	}
}
