/*
 * Holds videos queued for caching in the download_video table and reports which of them are fully
 * on disk. saveAll writes a list inside one transaction through the private save, which keeps any
 * existing row for a wid and also stores each video's channels. A key_id of 0 marks a video that
 * has not been scanned. updateScannedKeyIds gives such rows their real key ids. The list methods
 * split or order rows by key_id before FileHelper.fullDownloadedZeromVideo narrows them to
 * downloaded files.
 */
package com.belvilor.android.framework.domain.tables;

import android.database.Cursor;
import android.database.SQLException;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 待缓存视频表
 */
public class PrepDownloadVideoTable extends Table {
	public final static String TB_NAME = "download_video";

	/**
	 * Returns the one shared instance, built by the holder class on the first call.
	 */
	public static PrepDownloadVideoTable getInstance() {
		return PrepDownloadVideoTableHolder.instance;
	}

	private final static class PrepDownloadVideoTableHolder {
		private static PrepDownloadVideoTable instance = new PrepDownloadVideoTable();
	}

	private PrepDownloadVideoTable() {
	}

	public void createTable() {
		// Unlike the favourite and history tables, this one has no update_time column, so no list
		// here is ordered by save time.
		db.execSql("CREATE TABLE IF NOT EXISTS "
				+ TB_NAME
				+ " (wid TEXT PRIMARY KEY,"
				+ "key_id INTEGER,"
				+ "url TEXT,"
				+ "flash_url TEXT,"
				+ "title TEXT,"
				+ "watch_count INTEGER, fav_count INTEGER, create_time INTEGER, upload_time INTEGER, img_url TEXT, img_big_url TEXT, "
				+ "reserved1 TEXT, reserved2 TEXT, file_size INTEGER, duration INTEGER, channel_wid TEXT, channel_name TEXT);");
	}

	/**
	 * Private, so rows enter only through saveAll and its transaction.
	 */
	private void save(Video video) {
		// INSERT OR IGNORE keeps the first row saved for a wid. Saving it again leaves the stored
		// key_id and other fields unchanged.
		String sql = "INSERT OR IGNORE INTO " + TB_NAME
				+ " (wid,key_id,url,flash_url,title,watch_count,fav_count,create_time,upload_time,img_url,img_big_url , "
				+ "reserved1,reserved2,file_size,duration,channel_wid , channel_name) VALUES "
				+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		String[] params = { video.wid, String.valueOf(video.keyId), video.url, video.flashUrl, video.title,
				String.valueOf(video.watchCount), String.valueOf(video.favCount), String.valueOf(video.createTime),
				String.valueOf(video.uploadTime), video.imgUrl, video.bigImgUrl, video.reserved1, video.reserved2,
				String.valueOf(video.fileSize), String.valueOf(video.duration), video.channelWid, video.channelName };
		db.execSql(sql, params);
		// Channels are stored even when the video row itself was ignored as a duplicate.
		ChannelTable.getInstance().saveAll(video.channels);
	}

	public void saveAll(List<Video> videoList) {
		// A null or empty list starts no transaction and writes nothing.
		if (!CommonUtil.isEmpty(videoList)) {
			db.getDb().beginTransaction();
			try {
				for (Video video : videoList) {
					save(video);
				}
				// Reached only if every save succeeded. Otherwise endTransaction rolls back all
				// rows in the batch, and the exception is only logged.
				db.getDb().setTransactionSuccessful();
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				db.getDb().endTransaction();
			}
		}
	}

	/**
	 * 获取视频
	 * 
	 * @param wid
	 * @return
	 */
	public Video getVideo(String wid) {
		Cursor cursor = null;
		String sql = "SELECT * FROM " + TB_NAME + " WHERE wid = ?";

		try {
			cursor = db.getDb().rawQuery(sql, new String[] { wid });
			List<Video> videos = parseVideos(cursor);
			if (CommonUtil.isEmpty(videos)) {
				return null;
			}
			return videos.get(0);
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 获得已被扫描的视频
	 * 
	 * @return
	 */
	private List<Video> getScanedList() {
		List<Video> videos = null;
		// key_id other than 0 means the video has been scanned. These rows come back highest
		// key_id first.
		String sql = "SELECT * FROM " + TB_NAME + " WHERE key_id != ? ORDER BY key_id DESC";
		Cursor cursor = null;
		try {
			cursor = db.getDb().rawQuery(sql, new String[] { String.valueOf(0) });
			videos = parseVideos(cursor);
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return videos;
	}

	/**
	 * 获得未扫描的视频
	 * 
	 * @return
	 */
	private List<Video> getUnScanedList() {
		List<Video> videos = null;
		// key_id 0 marks a video not yet given a key id. updateScannedKeyIds matches rows on that
		// same value.
		String sql = "SELECT * FROM " + TB_NAME + " WHERE key_id = ?";
		Cursor cursor = null;
		try {
			cursor = db.getDb().rawQuery(sql, new String[] { String.valueOf(0) });
			videos = parseVideos(cursor);
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return videos;
	}

	public List<Video> getVideos() {
		List<Video> videos = null;
		// No ORDER BY, so row order is whatever the database yields.
		String sql = "SELECT * FROM " + TB_NAME;
		Cursor cursor = null;
		try {
			cursor = db.getDb().rawQuery(sql, null);
			videos = parseVideos(cursor);
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return videos;
	}

	/**
	 * 获得已下载未扫描的视频
	 * 
	 * @return
	 */
	public List<Video> getDownloadUnScanedList() {
		// 获得未被扫描的视频
		List<Video> videoList = getUnScanedList();
		List<Video> newList = new ArrayList<Video>();
		// No unscanned rows gives null. If some rows exist but none is fully downloaded, the
		// result is an empty list, not null.
		if (CommonUtil.isEmpty(videoList)) {
			newList = null;
		} else {
			// 筛选已下载好的视频
			for (Video video : videoList) {
				if (FileHelper.fullDownloadedZeromVideo(video)) {
					newList.add(video);
				}
			}
		}
		return newList;
	}

	/**
	 * 获得已下载的视频
	 * 
	 * @return
	 */
	public List<Video> getDownloadedList() {
		// 获得所有
		List<Video> newList = new ArrayList<Video>();
		List<Video> videoList = getVideos();
		// Same contract as getDownloadUnScanedList: null when the table is empty, otherwise a
		// possibly empty filtered list.
		if (CommonUtil.isEmpty(videoList)) {
			newList = null;
		} else {
			// 筛选已下载的视频
			for (Video video : videoList) {
				if (FileHelper.fullDownloadedZeromVideo(video)) {
					newList.add(video);
				}
			}
		}
		return newList;
	}

	/**
	 * 获得已下载好的排序列表
	 * 
	 * @return
	 */
	public List<Video> getSortDownloadedList() {
		List<Video> videos = new ArrayList<Video>();
		// 第一排未扫描的，第二排按keyid排序的视频
		videos.addAll(getUnScanedList());
		videos.addAll(getScanedList());
		// Null only when the table has no rows at all. After filtering, the list may be empty.
		if (CommonUtil.isEmpty(videos)) {
			videos = null;
		} else {
			List<Video> newvideos = new ArrayList<Video>();
			// 筛选已下载好的视频
			for (Video video : videos) {
				if (FileHelper.fullDownloadedZeromVideo(video)) {
					newvideos.add(video);
				}
			}
			videos = newvideos;
		}
		return videos;
	}

	/**
	 * 更新已缓存视频扫描Id
	 * 
	 * @param wids
	 * @param newKeyIds
	 */
	public void updateScannedKeyIds(List<String> wids, List<String> newKeyIds) {
		// Either list being null or empty makes this a no-op.
		if (CommonUtil.isEmpty(wids) || CommonUtil.isEmpty(newKeyIds)) {
			return;
		}
		try {
			String sql = "UPDATE " + TB_NAME + " SET key_id = ? WHERE wid = ? AND key_id = ?";
			// Pairs the lists by index and runs as many updates as wids has entries, so newKeyIds
			// needs at least that many. For example, wids [a, b] with ids ["7", "9"] gives a
			// key_id 7 and b key_id 9.
			int length = wids.size();
			for (int i = 0; i < length; i++) {
				// The key_id = 0 condition updates only unscanned rows, so a row that already has
				// a key id keeps it.
				db.execSql(sql, new String[] { newKeyIds.get(i), wids.get(i), String.valueOf(0) });
			}

		} catch (SQLException e) {
			LogUtil.e(e);
		}

	}

	/**
	 * 解析视频列表
	 * 
	 * @param cursor
	 * @return
	 */
	private List<Video> parseVideos(Cursor cursor) {
		// Immutable empty list, returned when there is no row to read.
		List<Video> videos = Collections.emptyList();
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			return videos;
		}
		// Each row becomes one Video, and the cursor is closed in the finally block even if a
		// column read throws.
		videos = new ArrayList<Video>(cursor.getCount());
		try {
			do {
				Video video = new Video();
				video.wid = cursor.getString(cursor.getColumnIndex("wid"));
				video.keyId = cursor.getInt(cursor.getColumnIndex("key_id"));
				video.url = cursor.getString(cursor.getColumnIndex("url"));
				video.flashUrl = cursor.getString(cursor.getColumnIndex("flash_url"));
				video.title = cursor.getString(cursor.getColumnIndex("title"));
				video.watchCount = cursor.getInt(cursor.getColumnIndex("watch_count"));
				video.favCount = cursor.getInt(cursor.getColumnIndex("fav_count"));
				video.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
				video.uploadTime = cursor.getLong(cursor.getColumnIndex("upload_time"));
				video.imgUrl = cursor.getString(cursor.getColumnIndex("img_url"));
				video.bigImgUrl = cursor.getString(cursor.getColumnIndex("img_big_url"));
				video.reserved1 = cursor.getString(cursor.getColumnIndex("reserved1"));
				video.reserved2 = cursor.getString(cursor.getColumnIndex("reserved2"));
				video.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
				video.duration = cursor.getLong(cursor.getColumnIndex("duration"));
				video.channelWid = cursor.getString(cursor.getColumnIndex("channel_wid"));
				video.channelName = cursor.getString(cursor.getColumnIndex("channel_name"));
				// Adds one ChannelTable lookup per row, keyed by reserved1.
				video.channels = ChannelTable.getInstance().getChannels(video.reserved1);
				videos.add(video);
			} while (cursor.moveToNext());
		} finally {
			cursor.close();
		}
		return videos;
	}

	/**
	 * 移除缓存视频
	 * 
	 * @param wid
	 * @return
	 */
	public boolean remove(String wid) {
		// 转义单引号，防止SQL注入
		return db.execSql("DELETE FROM " + TB_NAME + " WHERE wid = '" + String.valueOf(wid).replace("'", "''") + "'");
	}
}
