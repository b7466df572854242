package com.belvilor.android.vertical_ttfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.HistoryVideoTable;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 7 and 8: the settings screen and feedback, opened through the side menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackTest {

	private static final long MB = 1 << 20;

	private static Video video(String wid) throws Exception {
		return new Video(new JSONObject().put("wid", wid).put("title", wid));
	}

	private static File file(String path, long size) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
			f.setLength(size);
		}
		return new File(path);
	}

	static void click(MainActivity m, int id) {
		m.findViewById(id).performClick();
		Host.idle(100);
	}

	static void confirm(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Host.idle(100);
	}

	@Test
	public void settings() throws Exception {
		MainActivity m = SearchTest.launch(ConnectivityManager.TYPE_MOBILE);
		SearchTest.tab(m, R.string.tab_label_settings);
		Video fav = video("wfav01");
		fav.favdownload = 1;
		FavoriteVideoTable.getInstance().save(fav);
		File favFile = file(FileHelper.getFavsDir() + "wfav01.0", MB);
		File[] zerom = new File[4];
		for (int i = 0; i < 2; i++) {
			String wid = "wzm00" + i;
			PrepDownloadVideoTable.getInstance().saveAll(Collections.singletonList(video(wid)));
			VideoStatusTable.getInstance().setDownloadUrl(wid, "u0@@@@u1");
			VideoStatusTable.getInstance().setSize(wid, 60 * MB);
			VideoStatusTable.getInstance().setDownloadStatus(wid, 1);
			zerom[2 * i] = file(FileHelper.getVideosDir() + wid + ".0", 30 * MB);
			zerom[2 * i + 1] = file(FileHelper.getVideosDir() + wid + ".1", 30 * MB);
		}
		HistoryVideoTable.getInstance().save(video("whis01"));

		click(m, R.id.rl_auto_play);
		assertFalse(PrefsUtil.getBooleanPrefs("auto_play_next", true));
		long t = SystemClock.uptimeMillis();
		m.findViewById(R.id.sv_auto_download).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		m.findViewById(R.id.sv_auto_download).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 2, 2, 0));
		assertFalse(PrefsUtil.getBooleanPrefs("auto_save_fav", true));
		click(m, R.id.rl_auto_download);
		assertTrue(PrefsUtil.getBooleanPrefs("auto_save_fav", false));

		click(m, R.id.btn_add_space);
		assertEquals(String.valueOf(300 * MB), Preferences.getInstance().get("zerom_disk_count"));
		assertTrue(((TextView) m.findViewById(R.id.tv_zerom_len_title)).getText().toString().contains("300.0M"));
		click(m, R.id.btn_reduce_space);
		click(m, R.id.btn_reduce_space);
		assertEquals(String.valueOf(100 * MB), Preferences.getInstance().get("zerom_disk_count"));
		assertTrue(zerom[0].exists());

		SearchTest.tab(m, R.string.tab_label_feedback);
		assertFalse(zerom[0].exists() || zerom[1].exists());
		assertTrue(zerom[2].exists() && zerom[3].exists());
		assertEquals("wzm001", PrepDownloadVideoTable.getInstance().getVideos().get(0).wid);
		SearchTest.tab(m, R.string.tab_label_settings);

		click(m, R.id.rl_clean_zerom);
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertFalse(zerom[2].exists() || zerom[3].exists());
		assertTrue(PrepDownloadVideoTable.getInstance().getVideos().isEmpty());
		assertEquals("0", VideoStatusTable.getInstance().getDownloadStatus("wzm001"));
		click(m, R.id.rl_clean_zerom);
		assertEquals("已经很干净啦!", ShadowToast.getTextOfLatestToast());

		click(m, R.id.rl_clean_fav);
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertFalse(favFile.exists());
		assertEquals(2, FavoriteVideoTable.getInstance().getVideo("wfav01").favdownload);

		click(m, R.id.rl_clean_his);
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertTrue(HistoryVideoTable.getInstance().getVideos().isEmpty());
	}

	@Test
	public void feedback() throws Exception {
		MainActivity m = SearchTest.launch(ConnectivityManager.TYPE_MOBILE);
		SearchTest.tab(m, R.string.tab_label_feedback);
		EditText content = (EditText) m.findViewById(R.id.feed_back_content);
		EditText contact = (EditText) m.findViewById(R.id.feed_back_contact);
		String text = "卡顿 " + System.nanoTime();
		content.setText("  ");
		click(m, R.id.title_right_rl);
		assertEquals(m.getString(R.string.content_can_not_empty), ShadowToast.getTextOfLatestToast());
		content.setText(text);
		click(m, R.id.title_right_rl);
		assertEquals(m.getString(R.string.contact_can_not_empty), ShadowToast.getTextOfLatestToast());
		contact.setText("abc@");
		click(m, R.id.title_right_rl);
		assertEquals(m.getString(R.string.contact_bad_format), ShadowToast.getTextOfLatestToast());
		contact.setText("13800138000");
		click(m, R.id.title_right_rl);
		Host.waitFor("the reply", () -> !"发送中...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("", content.getText().toString());
		int sent = 0;
		for (Map<String, String> f : StubServer.feedbacks()) {
			if (text.equals(f.get("content"))) {
				sent++;
				assertEquals("13800138000", f.get("contact"));
				assertEquals("ttfc", f.get("product"));
			}
		}
		assertEquals(1, sent);
	}
}
