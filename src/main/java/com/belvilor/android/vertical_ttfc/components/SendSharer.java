/*
 * Offers a video for sharing through a fixed set of social apps and logs which target the user
 * picked. getApps asks the PackageManager which activities accept an image ACTION_SEND and keeps
 * those whose package is a key of shareAppNames. sort orders them by that map and, when
 * Config.WEIXIN_ID is set, puts two WeChat rows first. share shows the list in a dialog; a tap
 * either sends the text and cached image to the chosen activity or hands the video to WXAgent,
 * then records an analytics event.
 */
package com.belvilor.android.vertical_ttfc.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.domain.entity.AppInfo;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.image.ImageCache;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.WaquApplication;
import com.belvilor.android.vertical_ttfc.config.WaquAPI;
import com.belvilor.android.vertical_ttfc.ui.adapters.AppsAdapter;
import com.belvilor.android.vertical_ttfc.wxapi.WXAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SendSharer {

	/**
	 * Maps each supported package to the target code sent to analytics, and its insertion order
	 * fixes the row order; sort removes the WeChat key from this static map when Config.WEIXIN_ID
	 * is set, and that removal lasts for later calls.
	 */
	private static LinkedHashMap<String, Integer> shareAppNames = null;

	private static String shareUrl = "http://videoshare.example/m/and/v/"+Config.CLIENT_TAG+"/vshare?vid=";

	static {
		shareAppNames = new LinkedHashMap<String, Integer>(6);
		shareAppNames.put("com.tencent.mm", 0);
		shareAppNames.put("com.tencent.mobileqq", 2);
		shareAppNames.put("com.sina.weibo", 3);
		shareAppNames.put("com.qzone", 4);
		shareAppNames.put("com.renren.mobile.android", 5);
		shareAppNames.put("com.tencent.WBlog", 6);
	}

	/**
	 * refer and channelWid are only passed through to the analytics event; the intent carries the
	 * title and share link as EXTRA_TEXT.
	 */
	public static void share(Context activity, final Video video, final String refer, final String channelWid) {		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, video.title + " " + shareUrl + video.wid);
		// May be null when no listed app handles the intent; the click handler indexes this same
		// list by dialog row.
		final List<AppInfo> list = getApps(activity, intent);
		final AppsAdapter adapter = new AppsAdapter(activity);
		adapter.setList(list);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle("请选择");
		alertDialogBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppInfo info = list.get(which);
				// While offline only a toast is shown; nothing is sent or logged.
				if (!NetworkUtil.isConnected(WaquApplication.getInstance())) {
					CommonUtil.showToast(WaquApplication.getInstance(), R.string.net_error, Toast.LENGTH_SHORT);
					return;
				}
				
				// Prefers bigImgUrl, falls back to imgUrl, and if both are empty uses the
				// thumbnail URL built from the wid.
				String imgUrl = null;
				if (StringUtil.isNull(video.bigImgUrl)) {
					imgUrl = video.imgUrl;
				} else {
					imgUrl = video.bigImgUrl;
				}
				
				if (StringUtil.isNull(imgUrl)) {
					imgUrl = WaquAPI.getThumbnailUrl(video.wid);
				}
				// Disk cache file for that URL, named by its hashKeyForDisk value plus ".0"; it is
				// not checked for existence here.
				File img = new File(FileHelper.getImagesDir(), ImageCache.hashKeyForDisk(imgUrl) + ".0");
				// Starts as the row index; for non-WeChat apps it becomes the map code, e.g. a tap
				// on Weibo logs target 3.
				int shareTarget = which;
				// Without a WeChat app id every row is a resolved activity, so the intent goes
				// straight to it, with the image attached for every app but WeChat.
				if (StringUtil.isNull(Config.WEIXIN_ID)) {
					if (!info.packageName.equals("com.tencent.mm") ) {
						shareTarget = shareAppNames.get(info.packageName);
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(img));
					} else {
						shareTarget = which;
					}
					intent.addFlags(0);
					intent.setClassName(info.packageName, info.activityName);
					activity.startActivity(intent);
				} else {// 仅仅是微信好友圈和朋友才能分享网页。
					// With an app id, rows 0 and 1 are the two entries sort prepended: 0 sends to
					// a WeChat friend, 1 to the Moments timeline through the final argument.
					if (which == 0 || which == 1) {
						Bitmap bmp = BitmapFactory.decodeFile(img.getPath());
						boolean isSend = WXAgent.sendMsgToWx(video.title, bmp , WaquApplication.getInstance().getResources().getString(R.string.app_about_content), shareUrl + video.wid, which == 1);
						if (!isSend) {
							CommonUtil.showToast(WaquApplication.getInstance(), "请安装微信或升级微信", Toast.LENGTH_SHORT);
						}
					} else {
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(img));
						intent.addFlags(0);
						intent.setClassName(info.packageName, info.activityName);
						activity.startActivity(intent);
						shareTarget = shareAppNames.get(info.packageName);
					}
				}
				
				//分享打点
				Analytics.getInstance().event("sv", "wid:" + video.wid, "cid:" + channelWid, "refer:" + refer, "target:" + shareTarget);
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Returns null when there is no PackageManager or no listed package handles the intent;
	 * otherwise returns the sorted list.
	 */
	public static List<AppInfo> getApps(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		if (pm == null) {
			return null;
		}
		List<ResolveInfo> rlist = pm.queryIntentActivities(intent, 0);
		List<AppInfo> shareApps = new ArrayList<AppInfo>(shareAppNames.size());
		for (ResolveInfo info : rlist) {
			ActivityInfo ac = info.activityInfo;
			if (ac != null) {
				// A package with several matching activities yields one entry per activity.
				if (shareAppNames.keySet().contains(ac.packageName)) {
					AppInfo appInfo = new AppInfo();
					appInfo.icon = info.loadIcon(pm);
					appInfo.label = info.loadLabel(pm);
					appInfo.packageName = ac.packageName;
					appInfo.activityName = ac.name;
					shareApps.add(appInfo);
				}
			}
		}
		return sort(shareApps);
	}

	/**
	 * Returns null on empty input; otherwise output follows the map's key order, not resolve
	 * order, e.g. resolved [weibo, mm] comes out as [mm, weibo].
	 */
	private static List<AppInfo> sort(List<AppInfo> shareApps) {
		if (CommonUtil.isEmpty(shareApps)) {
			return null;
		}
		
		List<AppInfo> finalApps = new ArrayList<AppInfo>(shareApps.size() + 2);
		// The two prepended entries carry only an icon and label; removing the WeChat key first
		// keeps its resolved activity out, so the only WeChat rows are at indices 0 and 1.
		if (!StringUtil.isNull(Config.WEIXIN_ID)) {
			shareAppNames.remove("com.tencent.mm");
			finalApps.add(0, new AppInfo(WaquApplication.getInstance().getResources().getDrawable(R.drawable.app_share_weixin), "分享给微信好友")); 
			finalApps.add(1, new AppInfo(WaquApplication.getInstance().getResources().getDrawable(R.drawable.app_share_weixin_friend), "分享到微信朋友圈")); 
		}
		
		for(String pn : shareAppNames.keySet()) {
			for (AppInfo ai : shareApps) {
				if (ai.packageName.equals(pn)) {
					finalApps.add(ai);
				}
			}
		}
		return finalApps;
	}
}
