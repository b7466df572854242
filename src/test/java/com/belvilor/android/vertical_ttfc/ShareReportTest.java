package com.belvilor.android.vertical_ttfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvilor.android.framework.domain.entity.AppInfo;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.vertical_ttfc.components.CorrectionErrorView;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 14-15: share from the player and error reports; rules: CorrectionErrorView's message, Video and Channel from JSON. */
@RunWith(RobolectricTestRunner.class)
public class ShareReportTest {

	private static final String WX = "com.tencent.mm";

	private static MainActivity playing() throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (String p : new String[] { "com.sina.weibo", "com.example.notes", "com.tencent.mobileqq", WX }) {
			pm.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"),
					ShadowResolveInfo.newResolveInfo(p.substring(p.lastIndexOf('.') + 1), p, p + ".Share"));
		}
		PackageInfo wx = new PackageInfo();
		wx.packageName = WX;
		pm.installPackage(wx);
		MainActivity m = PlayTest.home();
		PlayTest.tap(m, 3, true);
		return m;
	}

	private static Video video() {
		return WaquApplication.getInstance().getPlayVideo();
	}

	private static List<String> share(MainActivity m, int pick) {
		PlayTest.click(m, R.id.iv_share);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Adapter a = shadowOf(d).getAdapter();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			labels.add(((AppInfo) a.getItem(i)).label.toString());
		}
		shadowOf(d).clickOnItem(pick);
		Host.idle(300);
		return labels;
	}

	private static Intent started(MainActivity m, String component) {
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(component, i == null ? null : i.getComponent().flattenToString());
		return i;
	}

	@Test
	public void sharesToAChosenApp() throws Exception {
		MainActivity m = playing();
		Video v = video();
		String link = "http://videoshare.example/m/and/v/ttfc/vshare?vid=" + v.wid;
		assertEquals(List.of("分享给微信好友", "分享到微信朋友圈", "mobileqq", "weibo"), share(m, 2));
		Intent qq = started(m, "com.tencent.mobileqq/com.tencent.mobileqq.Share");
		assertEquals(v.title + " " + link, qq.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(((Uri) qq.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".0"));
		PlayTest.waitEvent("type:sv", "wid:" + v.wid, "refer:pplays", "target:2");
		share(m, 0);
		Intent wx = started(m, WX + "/" + WX + ".ui.tools.ShareImgUI");
		assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));
		PlayTest.waitEvent("type:sv", "wid:" + v.wid, "target:0");
	}

	@Test
	public void timelineMissingWeChatAndOffline() throws Exception {
		MainActivity m = playing();
		share(m, 1);
		started(m, WX + "/" + WX + ".ui.tools.ShareToTimeLineUI");
		shadowOf(m.getPackageManager()).removePackage(WX);
		share(m, 0);
		started(m, null);
		assertEquals("请安装微信或升级微信", ShadowToast.getTextOfLatestToast());
		Host.setNetwork(Host.NONE);
		share(m, 3);
		started(m, null);
		assertEquals(m.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, PlayTest.events("type:sv", "target:3"));
	}

	private static void report(MainActivity m, int box, String other) {
		PlayTest.click(m, R.id.iv_correction_error);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (box != 0) {
			((CheckBox) d.findViewById(box)).setChecked(true);
		}
		((EditText) d.findViewById(R.id.et_other)).setText(other);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static Map<String, String> kept(String wid) {
		for (Map<String, String> c : StubServer.corrections()) {
			if (wid.equals(c.get("wid"))) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void reportsAnError() throws Exception {
		MainActivity m = playing();
		report(m, R.id.cb_play_error, "卡顿");
		Host.waitFor("the success toast", () -> "纠错成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> c = kept(video().wid);
		assertEquals("other,卡顿:playerror,true:", c.get("errorInfo"));
		assertTrue(c.get("clientInfo").length() > 0);
	}

	@Test
	public void emptyAndRefusedReports() throws Exception {
		MainActivity m = playing();
		String wid = video().wid;
		report(m, 0, "");
		Host.idle(300);
		assertEquals("请填写或备注相关信息", ShadowToast.getTextOfLatestToast());
		assertNull(kept(wid));
		m.playVideos(Collections.singletonList(new Video(new JSONObject("{\"title\":\"no wid\",\"url\":\"http://none.example/v\"}"))), 0, "phome");
		report(m, R.id.cb_video_error, "");
		Host.waitFor("the failure toast", () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void correctionMessage() {
		CorrectionErrorView cv = new CorrectionErrorView(RuntimeEnvironment.getApplication());
		assertNull(cv.getInfoMsg());
		int[] boxes = { R.id.cb_play_error, R.id.cb_title_error, R.id.cb_cur_key_error, R.id.cb_video_error, R.id.cb_seekbar_error };
		String[] parts = { "playerror,true:", "titleerror,true:", "keyerror,true:", "videoerror,true:", "seekbarerror,true" };
		for (int i = 0; i < boxes.length; i++) {
			((CheckBox) cv.findViewById(boxes[i])).setChecked(true);
			assertEquals(parts[i], cv.getInfoMsg());
			((CheckBox) cv.findViewById(boxes[i])).setChecked(false);
		}
		((EditText) cv.findViewById(R.id.et_other)).setText("x");
		assertEquals("other,x:", cv.getInfoMsg());
		for (int box : boxes) {
			((CheckBox) cv.findViewById(box)).setChecked(true);
		}
		assertEquals("other,x:" + String.join("", parts), cv.getInfoMsg());
	}

	@Test
	public void videoAndChannelFromJson() throws Exception {
		Video v = new Video(new JSONObject("{\"id\":7,\"wid\":\"w1\",\"title\":\"t\",\"duration\":90,\"channelWid\":\"c\","
				+ "\"channels\":[{\"id\":3,\"wid\":\"a\",\"name\":\"A\",\"videoCount\":5,\"lastUpdateTime\":9},{\"wid\":\"b\"}]}"));
		assertEquals(7, v.keyId);
		assertEquals(90000, v.duration);
		assertEquals("a,b", v.reserved1);
		assertEquals(2, v.channels.size());
		assertEquals(3, v.channels.get(0).keyId);
		assertEquals("A", v.channels.get(0).name);
		assertEquals(5, v.channels.get(0).videoCount);
		assertEquals(9, v.channels.get(0).lastUpdateTime);
		assertEquals("", v.channels.get(1).name);
		Video bare = new Video(new JSONObject("{\"wid\":\"w2\",\"channels\":[]}"));
		assertNull(bare.channels);
		assertNull(bare.reserved1);
		assertEquals(0, bare.keyId);
		assertEquals("", bare.title);
	}
}
