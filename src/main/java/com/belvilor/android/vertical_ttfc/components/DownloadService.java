/*
 * Service that downloads videos in the background over Wi-Fi. Each pass lists downloadable
 * favourites first, then prepared videos not yet on disk, and hands every one to
 * VideoBgDownloader. When an action_downloaded broadcast arrives for the last video handed over, a
 * new pass starts. Passes repeat until the list is empty or the network is no longer Wi-Fi, and
 * then the service stops itself.
 */
package com.belvilor.android.vertical_ttfc.components;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.net.VideoBgDownloader;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加到"我的喜欢"/分类推荐的视频会自动后台下载
 */
public class DownloadService extends Service {

	private DownloadedReceiver mDownloadedReceiver;
	/**
	 * Set by the first start command and cleared only in stopService. While it is true, further
	 * start commands do not begin another pass.
	 */
	private volatile boolean isDownloading;
	/**
	 * The wid of the final video handed to the downloader in the current pass. Its completion
	 * broadcast starts the next pass.
	 */
	private String lastWid;

	@Override
	public void onCreate() {
		super.onCreate();
		registReceivers();
		LogUtil.d("--------DownloadService.onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isDownloading) {
			return super.onStartCommand(intent, flags, startId);
		} else {
			isDownloading = true;
			startDownload();
			return super.onStartCommand(intent, flags, startId);
		}
	}

	/**
	 * 首先下载"我的喜欢"中数据，然后下载"分类"中的数据
	 */
	private void startDownload() {
		LogUtil.d("----------------DownloadService.startDownload");
		List<Video> downloads = new ArrayList<Video>();
		downloads.addAll(FavoriteVideoTable.getInstance().getAbleDownloadList()); // "我的喜欢"中的数据优先
		List<Video> preVideos = PrepDownloadVideoTable.getInstance().getVideos();
		if (!CommonUtil.isEmpty(preVideos)) {
			for (Video video : preVideos) {
				// Prepared videos already downloaded are skipped. Favourites get no such check
				// here and rely on getAbleDownloadList.
				if (!FileHelper.downloadedZeromVideo(video.wid)) {
					downloads.add(video);
				}
			}
		}
		// This is how the repeated passes end: the service stops on an empty list or on any
		// network other than Wi-Fi.
		if (CommonUtil.isEmpty(downloads) || NetworkUtil.getNetType() != ConnectivityManager.TYPE_WIFI) {
			stopService();
			return;
		}
		for (Video v : downloads) {
			lastWid = v.wid;
			VideoBgDownloader.getInstance().downloadVideo(v);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Clearing the flag lets a later start command run a fresh pass after this stop request.
	 */
	private void stopService() {
		stopSelf();
		isDownloading = false;
	}

	@Override
	public void onDestroy() {
		LogUtil.d("----------DownloadService.onDestroy");
		VideoBgDownloader.getInstance().stop();
		unRegistReceivers();
		super.onDestroy();
	}

	private void registReceivers() {
		mDownloadedReceiver = new DownloadedReceiver();
		IntentFilter intentFilter = new IntentFilter("action_downloaded");
		registerReceiver(mDownloadedReceiver, intentFilter);
	}

	private void unRegistReceivers() {
		if (mDownloadedReceiver != null) {
			unregisterReceiver(mDownloadedReceiver);
		}
	}

	/**
	 * 视频下载完成
	 */
	private class DownloadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				Serializable obj = intent.getSerializableExtra("extra_video");
				// Broadcasts for any other video are ignored. Any exception, such as one from a
				// null wid, is swallowed.
				if (obj != null && obj instanceof Video) {
					Video video = (Video) obj;
					if (video.wid.equals(lastWid)) {
						startDownload();
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
