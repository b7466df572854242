/*
 * Downloads videos in the background as numbered segment files and records the outcome in the
 * status tables. downloadVideo queues a task on a one-thread executor, so videos are handled one
 * at a time. Each task waits, resolves the segment URLs and stores them joined by @@@@. It then
 * fetches every segment through downloadSegment and downloadFile, and endDownload settles the
 * final status, file cleanup and broadcasts. stop sets a volatile flag, which downloadFile polls
 * between buffer reads, and shuts the executor down; downloadVideo recreates the pool and clears
 * the flag.
 */
package com.belvilor.android.framework.net;

import android.content.Intent;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Constants;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.parser.DownloadUrlParser;
import com.belvilor.android.framework.service.VideoExpireder;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 用来下载视频
 *
 */
public class VideoBgDownloader {

	/**
	 * Read buffer size in bytes used when copying the HTTP body into the segment file.
	 */
	public static final int BUFFER_SIZE = 20480;
	private static VideoBgDownloader singleton = null;
	private DownloadUrlParser urlParser;
	private ExecutorService executorService;
	/**
	 * Set by stop and cleared by downloadVideo. It is volatile so the worker thread sees the
	 * change during its start delay and inside the copy loop.
	 */
	private volatile boolean mIsStop;

	private VideoBgDownloader() {
		this.urlParser = new DownloadUrlParser();
		// A single worker means queued videos download strictly one after another, in submission
		// order.
		this.executorService = Executors.newFixedThreadPool(1);
	}

	public static synchronized VideoBgDownloader getInstance() {
		if (null == singleton) {
			singleton = new VideoBgDownloader();
		}
		return singleton;
	}

	public void stop(){
		mIsStop = true;
		// shutdown refuses new tasks. shutdownNow then interrupts the running task, waking its 15
		// s sleep, and drops queued tasks, which never run.
		executorService.shutdown();
		executorService.shutdownNow();
	}

	public void downloadVideo(Video video){
		// A shut-down executor cannot accept tasks, so a fresh pool replaces it. Tasks dropped by
		// stop are not queued again.
		if(executorService.isShutdown()){
			executorService = Executors.newFixedThreadPool(1);
		}
		// Cleared before queuing, so the new task does not abort on a flag left by an earlier
		// stop.
		mIsStop = false;
		download(video);
	}

	private void notifyDownloaded(Video video){
		// Receivers get the video under extra_video, with its size field holding the summed
		// segment lengths.
		Intent intent = new Intent("action_downloaded");
		intent.putExtra("extra_video", video);
		Application.getInstance().sendBroadcast(intent);
	}

	private boolean checkUnFavorite(Video video){

		boolean unFavorite = false;

		if(PrepDownloadVideoTable.getInstance().getVideo(video.wid) == null){
			Video favVideo = FavoriteVideoTable.getInstance().getVideo(video.wid);
			if(favVideo == null || favVideo.favdownload != 1){
				// 取消收藏了
				String downloadUrl = VideoStatusTable.getInstance().getDownloadUrl(video.wid);
				if(StringUtil.isNull(downloadUrl)){
					unFavorite = true;
				}else{
					// 删除已下载内容
					LogUtil.d("----------download.cancel.favorite " + video.wid);
					String videoDir = "";
					if(FileHelper.downloadedFavVideo(video.wid)){
						videoDir = FileHelper.getFavsDir();
					}else{
						videoDir = FileHelper.getVideosDir();
					}

					int size = downloadUrl.split("@@@@").length;
					for(int i=0 ; i<size ; i++){
						FileHelper.deleteFile(videoDir + video.wid + "." + i);
					}
					unFavorite = true;
				}
			}
		}

		return unFavorite;
	}

	/**
	 * Called once per task: with false on the first failed segment, or with true after the last
	 * one succeeds. Status 1 marks a finished download and status 2 an error. The error status is
	 * written only while the network is connected, so a failure while offline leaves the stored
	 * status unchanged.
	 */
	private void endDownload(boolean downloadSuccess , Video v){
		if(downloadSuccess){
			// v.size is the sum that downloadSegment and downloadFile accumulated; a total not
			// above VIDEO_FILE_10KB is treated as a broken download.
			if(v.size > Constants.VIDEO_FILE_10KB){
				LogUtil.d("---------download.successAll " + v.wid);
				// A video that lost its pending or favorite entry during the download is not
				// marked done; checkUnFavorite has already removed its files.
				if(!checkUnFavorite(v)){
					ImageUtil.syncLoadVideoImg(v);
					VideoStatusTable.getInstance().setSize(v.wid, v.size);
					VideoStatusTable.getInstance().setDownloadStatus(v.wid, 1);

					// action_zerom_change is broadcast only for videos still in the
					// pending-download table.
					if(PrepDownloadVideoTable.getInstance().getVideo(v.wid) != null){
						Application.getInstance().sendBroadcast(new Intent("action_zerom_change"));
					}

					notifyDownloaded(v);
				}
			}else{
				LogUtil.d("---------download.successAll,but video file error " + v.wid);
				String downloadUrl = VideoStatusTable.getInstance().getDownloadUrl(v.wid);
				if(!StringUtil.isNull(downloadUrl)){
					// 删除已下载内容
					String videoDir = "";
					if(FileHelper.downloadedFavVideo(v.wid)){
						videoDir = FileHelper.getFavsDir();
					}else{
						videoDir = FileHelper.getVideosDir();
					}

					int size = downloadUrl.split("@@@@").length;
					for(int i=0 ; i<size ; i++){
						FileHelper.deleteFile(videoDir + v.wid + "." + i);
					}

					if(NetworkUtil.isConnected(Application.getInstance())){
						// 记录下载错误状态
						VideoStatusTable.getInstance().setDownloadUrl(v.wid, "");
						VideoStatusTable.getInstance().setDownloadStatus(v.wid, 2);
					}
				}
			}
		}else{
			LogUtil.d("---------download.error " + v.wid);
			if(NetworkUtil.isConnected(Application.getInstance())){
				// 记录下载错误状态
				VideoStatusTable.getInstance().setDownloadUrl(v.wid, "");
				VideoStatusTable.getInstance().setDownloadStatus(v.wid, 2);
			}
		}
	}

	private void download(final Video v) {
		LogUtil.d("--------------download " + v.wid);
		executorService.submit(new Runnable() {
			public void run() {
				try {
					// Every task waits 15 s before it starts. If the wait is interrupted, the
					// exception is logged; after stop() the task then ends without touching the
					// video, else it continues.
					Thread.sleep(15 * 1000);
				} catch (InterruptedException e) {
					LogUtil.e(e);
					if (mIsStop) {
						return;
					}
				}
				VideoExpireder.getInstance().checkZeromVideo();
				String[] urls = urlParser.parseVideoDownloadUrl(v);

				// A null or empty URL array means the video could not be resolved. Only the status
				// is set, and the stored URLs are left as they are.
				if(urls == null || urls.length == 0){
					if(NetworkUtil.isConnected(Application.getInstance())){
						// 记录下载错误状态
						VideoStatusTable.getInstance().setDownloadStatus(v.wid, 2);
					}
				}else{
					LogUtil.d("---------download.size " + urls.length);

					// The URLs are stored before any segment downloads, so the cleanup code can
					// count the segments by splitting on @@@@ even after a failure.
					VideoStatusTable.getInstance().setDownloadUrl(v.wid, StringUtil.join(urls, "@@@@"));
					for (int i = 0; i < urls.length; i++) {
						// Segments are fetched in order, and the first failure ends the task. Each
						// successful segment adds its length to v.size.
						boolean success = downloadSegment(v,urls[i], i);
						if (!success) {
							endDownload(false , v);
							return;
						}
						// endDownload(true) runs only after the last segment succeeds; with three
						// URLs, i == 2 triggers it.
						if (i == (urls.length - 1)) {
							endDownload(true , v);
						}
					}
				}
			}
		});
	}

	/**
	 * 下载
	 * 
	 * @param v
	 * @param downloadUrl
	 * @param segment
	 * @return
	 */
	private boolean downloadSegment(Video v, String downloadUrl, int segment) {
		// Segment files are named wid.N. They go to the favorites directory only for a favorite
		// with favdownload 1 when downloadedZeromVideo is false, so all segments share one folder.
		String targetFilePath = FileHelper.getVideosDir() + v.wid + "." + segment;

		// 检测是否是收藏
		Video favVideo = FavoriteVideoTable.getInstance().getVideo(v.wid);
		if((favVideo != null && favVideo.favdownload == 1)){
			if(!FileHelper.downloadedZeromVideo(v.wid)){
				targetFilePath = FileHelper.getFavsDir() + v.wid + "." + segment;
			}
		}

		File targetFile = new File(targetFilePath);

		// if: the file has downloaded. true:return true.
		if (targetFile.exists()) {
			// A complete file from an earlier run is reused and its length counted. A leftover not
			// above VIDEO_FILE_10KB is deleted and fetched again.
			if (targetFile.length() > Constants.VIDEO_FILE_10KB) {
				LogUtil.i("-----------------already downloaded, wid: " + v.wid + " size: " + targetFile.length());
				// 如果当前文件已经下载，下载下一个
				v.size += targetFile.length();
				return true;
			} else {
				targetFile.delete();
			}
		}

		// Data goes to a .downloading file and is renamed only on success. A partial file
		// therefore never takes the final name that the exists check above accepts.
		targetFilePath += ".downloading";

		// else: Downloading and Writting
		LogUtil.i("----------------StartDownload wid: " + v.wid + ", url: " + downloadUrl);
		File downloadingFile = new File(targetFilePath);

		boolean downloadSuccess = downloadFile(downloadUrl, downloadingFile,v);
		if (downloadSuccess) {
			if (downloadingFile.exists()) {
				downloadingFile.renameTo(targetFile);
			}
			LogUtil.i("-----------------downloaded, wid: " + v.wid + " url: " + downloadUrl);
		} else {
			LogUtil.d("-----------------download failed, wid: " + v.wid + " url: " + downloadUrl);
			if (downloadingFile.exists()) {
				downloadingFile.delete();
			}
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param videoUrl
	 * @param localFile
	 * @param v
	 * @return
	 */
	private boolean downloadFile(String videoUrl, File localFile, Video v) {
		// Returns false for a non-200 status, an IOException, a stop during the copy, or a
		// finished file under VIDEO_FILE_10KB. Except on the non-200 path, which returns before
		// the checks below, a failed or stopped download zeroes v.size and deletes the local file.
		boolean result = true;
		BufferedInputStream input = null;
		BufferedOutputStream bos = null;
		// The client's connection manager is shut down in the finally block after every call,
		// including the non-200 return.
		HttpClient httpClient = ServiceManager.getNetworkService().getHttpClient();
		HttpGet httpGet = new HttpGet(videoUrl);
		httpGet.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		httpGet.addHeader("Accept-Encoding", "gzip,deflate,sdch");
		httpGet.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
		httpGet.addHeader("Connection", "keep-alive");
		httpGet.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 4.1; Galaxy Nexus Build/JRN84D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");

		try {
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				result = false;
				// 非200直接返回，不做后续的文件清理
				return result;
			} else {
				HttpEntity entity = response.getEntity();
				// The length comes from the response header, not from the bytes actually written.
				v.size += entity.getContentLength();

				input = new BufferedInputStream(entity.getContent());
				bos = new BufferedOutputStream(new FileOutputStream(localFile));
				byte[] buffer = new byte[BUFFER_SIZE];
				int len = -1;
				while ((len = input.read(buffer)) != -1) {
					// The flag is checked after each read, so a stop ends the copy within one
					// buffer; the partial file is then deleted below.
					if(mIsStop){
						break;
					}else{
						bos.write(buffer, 0, len);
					}
				}
			}
		} catch (IOException e) {
			result = false;
			LogUtil.d("Download failed, message: " + e.getMessage());
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				LogUtil.e(e);
			}
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				LogUtil.e(e);
			}
			httpClient.getConnectionManager().shutdown();
		}

		// A stop forces false even if every byte arrived. v.size is reset to 0, which also
		// discards the sizes counted for earlier segments.
		if(!result || mIsStop){
			result = false;
			v.size = 0;
			if (localFile.exists()) {
				localFile.delete();
			}
		}

		// A body shorter than VIDEO_FILE_10KB is rejected even after a 200 response.
		if (localFile.exists() && localFile.length() < Constants.VIDEO_FILE_10KB) {
			result = false;
			localFile.delete();
		}

		LogUtil.d("-----------1111-- " + mIsStop);

		return result;
	}
}
