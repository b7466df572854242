/*
 * Frees disk space by deleting downloaded videos from the videos directory. checkZeromVideo first
 * asks checkSpace whether the directory exceeds its configured budget or the disk is nearly full,
 * and only then deletes about DEFAUT_DEL_SIZE bytes. delZeromVideo runs the same deletion loop for
 * a size the caller chooses. Both loops walk the downloaded list in the order
 * PrepDownloadVideoTable returns it and skip the video now playing. After each fully deleted
 * video, deleted updates both tables, and one "action_zerom_change" broadcast is sent if anything
 * was removed.
 */
package com.belvilor.android.framework.service;

import android.content.Intent;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.util.List;

/**
 * 视频过期检查器
 */
public class VideoExpireder {

	/**
	 * Target amount to free per cleanup pass (30 MB). It is checked before each video, so a pass
	 * can overshoot: with 20 MB videos, two are removed and count reaches 40 MB.
	 */
	private static final int DEFAUT_DEL_SIZE = 1024 * 1024 * 30;// 当检查空间不足时需要删除视频大概的大小
	/**
	 * Free-space floor of 10 MB, used both against the whole disk and as headroom under the
	 * configured video budget.
	 */
	public static final int LAST_SPACE = 1024 * 1024 * 10;// 应该保留的sdcard剩余空间

	private static VideoExpireder instance = null;

	private VideoExpireder() {
	}

	public static synchronized VideoExpireder getInstance() {
		if (instance == null) {
			instance = new VideoExpireder();
		}
		return instance;
	}


	/**
	 * 检查当前本地0M的视频占用的空间是否是最新设置的空间，判断是否需要释放空间
	 * @return true:不需要 false:需要
	 */
	private boolean checkSpace() {
		boolean result = false;
		// If free disk is under 10 MB, result stays false and cleanup runs whatever the directory
		// size.
		if (FileHelper.getAvailableDiskCount() >= LAST_SPACE) {
			long userZeromLen = FileHelper.getDirSize(new File(FileHelper.getVideosDir()));
			long zeromLen = Long.parseLong(Preferences.getInstance().getDefault("zerom_disk_count", String.valueOf(Config.DEFAULT_ZEROM_SPACE)));
			LogUtil.d("-------videoDirSize: " + userZeromLen + " -------countSize: " + zeromLen);
			// With a 100 MB budget, a directory of 85 MB passes (85 < 90), but 95 MB triggers
			// cleanup.
			if (userZeromLen < (zeromLen - LAST_SPACE)) {
				// 在按最新设置规定的 0M视频的可使用的范围内
				result = true;
			}
		}
		return result;
	}

	/**
	 * 立即释放指定空间大小
	 * @param spaceSize 需要释放的空间大小
	 */
	public void delZeromVideo(long spaceSize) {
		long count = 0;
		List<Video> downloadList = PrepDownloadVideoTable.getInstance().getDownloadedList();
		if (CommonUtil.isEmpty(downloadList))
			return;
		boolean hasDel = false;
		// The count check sits before each video, so one video beyond the target is never started.
		for (Video v : downloadList) {

			if(count >= spaceSize){
				break;
			}

			Video tempVideo = VideoStatusTable.getInstance().getVideo(v.wid);
			if (tempVideo != null && !StringUtil.isNull(tempVideo.downloadUrl)) {
				if (Application.getInstance().getPlayVideo() != null
						&& v.wid.equals(Application.getInstance().getPlayVideo().wid)) {//跳过正在播放的视频
					continue;
				}
				// A video is stored as one file per segment named wid.0, wid.1, and so on; the
				// segment count equals the number of "@@@@"-separated parts in downloadUrl.
				int len = tempVideo.downloadUrl.split("@@@@").length;
				for (int i = 0; i < len; i++) {
					if (FileHelper.deleteFile(FileHelper.getVideosDir() + v.wid + "." + i)) {
						// 所有分段都删除后才计入已释放的空间
						if (i == len - 1) {
							// The freed amount comes from the size recorded in VideoStatusTable,
							// not from measuring the deleted files.
							count = count + tempVideo.size;
							deleted(v);
							hasDel = true;
						}
					} else {
						// The first failed segment delete stops this video, so it is neither
						// counted nor removed from the tables.
						break;
					}
				}
			}
		}
		if (hasDel) {
			Application.getInstance().sendBroadcast(new Intent("action_zerom_change"));
		}
	}

	/**
	 * 0M视频占用空间超出设置范围或磁盘剩余空间不足时，删除部分已缓存的0M视频
	 */
	public synchronized void checkZeromVideo() {
		// 若判断不需要删除
		if (checkSpace()) {
			return;
		}
		long count = 0;
		List<Video> downloadList = PrepDownloadVideoTable.getInstance().getDownloadedList();
		if (CommonUtil.isEmpty(downloadList))
			return;
		boolean hasDel = false;
		for (Video v : downloadList) {

			if(count >= DEFAUT_DEL_SIZE){
				break;
			}

			Video tempVideo = VideoStatusTable.getInstance().getVideo(v.wid);
			if (tempVideo != null && !StringUtil.isNull(tempVideo.downloadUrl)) {

				
				//如果有正在播放的视频, 则不删除 
				if(Application.getInstance().getPlayVideo() != null
						&& v.wid.equals(Application.getInstance().getPlayVideo().wid)){
					continue;
				}
					
				int len = tempVideo.downloadUrl.split("@@@@").length;
				for (int i = 0; i < len; i++) {
					if (FileHelper.deleteFile(FileHelper.getVideosDir() + v.wid + "." + i)) {
						// 所有分段都删除后才计入已释放的空间
						if (i == len - 1) {
							count = count + tempVideo.size;
							deleted(v);
							hasDel = true;
						}
					} else {
						break;
					}
				}
			}
		}
		if (hasDel) {
			Application.getInstance().sendBroadcast(new Intent("action_zerom_change"));
		}
	}

	/**
	 * Drops the video from the download queue table and resets its status to 0 only when no first
	 * segment remains in either the favs or the videos directory.
	 */
	private void deleted(Video video) {
		LogUtil.d("-----------deleted: "+video.wid);
		PrepDownloadVideoTable.getInstance().remove(video.wid);
		if(!FileHelper.downloadedVideo(video.wid)){
			VideoStatusTable.getInstance().setDownloadStatus(video.wid, 0);
		}
	}
}
