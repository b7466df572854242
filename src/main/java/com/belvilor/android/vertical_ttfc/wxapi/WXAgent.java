package com.belvilor.android.vertical_ttfc.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_ttfc.WaquApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享网页到微信好友或朋友圈，通过显式Intent交给微信的分享界面
 */
public class WXAgent {

	private static final String WX_PACKAGE = "com.tencent.mm";
	/** 发送给好友 **/
	private static final String WX_SHARE_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
	/** 分享到朋友圈 **/
	private static final String WX_SHARE_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

	/**
	 * Hands title, description and url as text, and the thumbnail (when given) as a JPEG file,
	 * to WeChat's share screen. Returns false when WeChat is not installed or the screen could
	 * not be started.
	 */
	public static boolean sendMsgToWx(String title, Bitmap thumb, String description, String url, boolean timeline) {
		Context context = WaquApplication.getInstance();
		try {
			context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName(WX_PACKAGE, timeline ? WX_SHARE_TIMELINE_UI : WX_SHARE_FRIEND_UI);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
		intent.setType("text/plain");
		if (thumb != null) {
			File thumbFile = new File(FileHelper.getRootDirectory(context), "wx_share_thumb.jpg");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(thumbFile);
				thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(thumbFile));
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
			}
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
	}
}
