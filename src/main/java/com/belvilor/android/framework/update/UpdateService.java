/*
 * Checks a server JSON reply for a newer app version, then downloads the package with a progress
 * notification and launches the installer. checkVersionSync parses the reply into the
 * partnerVertion field, and preDownload later reads that field through startUpdate, so both must
 * be called on the same instance and in that order. Download progress flows from FileDownload's
 * handler into a relay handler, then into the notification handler, which updates a RemoteViews
 * progress bar. The notification and its manager are static, so they are shared across all
 * instances.
 */
package com.belvilor.android.framework.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.net.FileDownload;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 升级服务
 */
public class UpdateService {
	/**
	 * The package is written to the app's private files directory under this name, and the
	 * notification's tap intent and the installer both point at that same path.
	 */
	private static final String INSTALL_APK_NAME = Config.CLIENT_TAG + ".apk"; // 下载包名
	private static NotificationManager mNotificationManager;// 消息通知管理器
	private static Notification mNotification;// 状态栏Notification对象
	private PartnerVertion partnerVertion;// 产品apk最新版本信息

	/**
	 * CheckVersion<br>
	 * need the UpdateData
	 */
	public PartnerVertion checkVersionSync(String resultJson) {
		// The parse also stores its result in partnerVertion, which stays set even when the
		// version turns out not to be newer.
		PartnerVertion pv = parsePartnerVertion(resultJson);
		if (pv == null) {
			return null;
		}
		// Equal versions mean no update; local 12 against remote 13 returns the parsed info.
		boolean updateOrNot = compareVersion(Application.getInstance().getVersionCode(), pv.remoteVersionCode);
		return updateOrNot ? pv : null;
	}

	/**
	 * 解析服务器返回的数据转换为 PartnerVertion对象<br>
	 */
	private PartnerVertion parsePartnerVertion(String result) {
		// Any missing key or malformed JSON ends in the catch block, which leaves the field null
		// so that startUpdate skips the download.
		partnerVertion = new PartnerVertion();
		JSONObject jsonObject;
		JSONObject softObject;
		try {
			jsonObject = new JSONObject(result);
			softObject = jsonObject.getJSONObject("soft");
			partnerVertion.id = Config.PARTNER_ID;
			partnerVertion.appName = Config.CLIENT_TAG;
			partnerVertion.downloadUrl = softObject.getString("url");
			partnerVertion.remoteVersionCode = softObject.getInt("version");
			partnerVertion.remoteMinVersionCode = softObject.getInt("min_version");
			partnerVertion.description = softObject.getString("description");
			partnerVertion.mustUpdate = softObject.getBoolean("must-update");
		} catch (Exception e) {
			partnerVertion = null;
			LogUtil.e(e);
		}
		return partnerVertion;
	}

	private boolean compareVersion(int oldVersion, int newVersion) {
		LogUtil.d("local version: " + oldVersion + " ~~~~~~~~~~~ remote version: " + newVersion);
		return oldVersion < newVersion;
	}

	/**
	 * 下载更新，并在通知栏显示下载进度
	 */
	public void preDownload(Context context, final int notificationLayout, final int progressBarId, final int notificationTvId, final int imageViewId, final int imageId,
			final String failedText, final String successText, String tickerText, final int iconId, Class clazz) {
		// The notification is shown at 0% before the download starts, even when partnerVertion is
		// null.
		mNotification = new Notification(iconId, tickerText, System.currentTimeMillis());
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = getInstallIntent(Application.getInstance().getFilesDir().getAbsolutePath() + File.separator + INSTALL_APK_NAME);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any earlier pending intent of this app
		// and replaces its contents, so tapping opens the installer on the downloaded file.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = pendingIntent;
		mNotification.contentView = new RemoteViews(context.getPackageName(), notificationLayout);
		mNotification.contentView.setProgressBar(progressBarId, 100, 0, false);
		mNotification.contentView.setImageViewResource(imageViewId, imageId);
		// progressBarId doubles as the notification id, so each refresh replaces this notification
		// instead of adding a new one.
		mNotificationManager.notify(progressBarId, mNotification);

		startUpdate(new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Message codes are 0 start, 1 progress with the percentage in arg1, 2 done and 3
				// failed; any other code only re-posts the notification.
				if (message.what == 0 || message.what == 1) {// 0表示开始下载 1表示正在下载
					int progress = message.arg1; // 传过来的百分比赋给进度条
					mNotification.contentView.setProgressBar(progressBarId, 100, progress, false);
				} else if (message.what == 2) {// 2表示下载完毕
					mNotification.contentView.setProgressBar(progressBarId, 100, 100, false);
					mNotification.contentView.setTextViewText(notificationTvId, successText);
				} else if (message.what == 3) {
					mNotification.contentView.setTextViewText(notificationTvId, failedText);
				}
				mNotificationManager.notify(progressBarId, mNotification);// 提示刷新
			}
		});

	}

	/**
	 * Update Service<br>
	 * Dowmload Apkname
	 */
	private void startUpdate(final Handler progressHandler) {
		if (partnerVertion == null) {
			LogUtil.d("the partner's apk not find");
		} else {
			FileDownload fd = new FileDownload(Application.getInstance());
			String localFilePath = Application.getInstance().getFilesDir().getAbsolutePath() + File.separator + INSTALL_APK_NAME;
			// 下载APK
			fd.download(partnerVertion.downloadUrl, INSTALL_APK_NAME, new Handler() {
				public void handleMessage(Message msg) {
					// 把下载进度转发给progressHandler
					if (progressHandler != null) {
						// A new Message is built rather than forwarding msg, because msg is still
						// being dispatched by its own handler.
						Message pm = new Message();
						pm.what = msg.what;
						pm.arg1 = msg.arg1;
						progressHandler.sendMessage(pm);
					}

					if (msg.what == 2) {// 下载完毕
						// The installer opens as soon as code 2 arrives, independent of the
						// notification update sent just above.
						install(localFilePath);
					}
				}
			});
		}
	}

	/**
	 * 安装软件
	 */
	private void install(String fileName) {
		File file = new File(fileName);
		Intent intent = new Intent();
		// NEW_TASK is needed because the activity starts from the Application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = FileHelper.getMIMEType(file);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, type);
		Application.getInstance().startActivity(intent);
	}

	/**
	 * Builds the same view intent as install but returns it instead of starting it, for use as the
	 * notification's tap action.
	 */
	private Intent getInstallIntent(String fileName) {
		File file = new File(fileName);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = FileHelper.getMIMEType(file);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, type);
		return intent;
	}
}
