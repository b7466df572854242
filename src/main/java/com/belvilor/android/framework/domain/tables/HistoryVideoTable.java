/*
 * Records watched videos in the his_video table, one row per wid, using the favourites columns
 * minus fav_download. save inserts or replaces the row and stamps update_time with the current
 * time, so getVideos lists the most recently saved video first. getVideo and getVideos run a
 * SELECT and pass the cursor to parseVideos, which builds Video objects and looks up their
 * channels. createTable must have run before the other methods.
 */
package com.belvilor.android.framework.domain.tables;

import android.database.Cursor;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 历史视频表
 */
public class HistoryVideoTable extends Table {
	public final static String TB_NAME = "his_video";

	private final static String COL_UPDATE_TIME = "update_time";

	/**
	 * Returns the one shared instance, created through the holder class on the first call only.
	 */
	public static HistoryVideoTable getInstance() {
		return HistoryVideoTableHolder.instance;
	}

	private final static class HistoryVideoTableHolder {
		private static HistoryVideoTable instance = new HistoryVideoTable();
	}

	private HistoryVideoTable() {
	}

	public void createTable() {
		// IF NOT EXISTS makes repeated calls harmless. wid as primary key limits the history to
		// one entry per video.
		db.execSql("CREATE TABLE IF NOT EXISTS "
				+ TB_NAME
				+ " (wid TEXT PRIMARY KEY,"
				+ "key_id INTEGER,"
				+ "url TEXT,"
				+ "flash_url TEXT,"
				+ "title TEXT,"
				+ "watch_count INTEGER, fav_count INTEGER, create_time INTEGER, upload_time INTEGER, img_url TEXT, img_big_url TEXT, "
				+ "reserved1 TEXT, reserved2 TEXT, channel_wid TEXT, channel_name TEXT, file_size INTEGER, duration INTEGER, "
				+ COL_UPDATE_TIME + " TEXT" + ");");
	}

	/**
	 * 保存视频
	 * 
	 * @param video
	 */
	public void save(Video video) {
		// Watching the same video again replaces its row rather than adding one, so the history
		// never holds duplicates of a wid.
		String sql = "INSERT OR REPLACE INTO " + TB_NAME
				+ " (wid,key_id,url,flash_url,title,watch_count,fav_count,create_time,upload_time,img_url,img_big_url , "
				+ "reserved1,reserved2,channel_wid , channel_name , file_size,duration,update_time) VALUES "
				+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The order must match the column list. update_time is the only value not taken from the
		// Video, and it is written as text, so sorting compares strings.
		String[] params = { video.wid, String.valueOf(video.keyId), video.url, video.flashUrl, video.title,
				String.valueOf(video.watchCount), String.valueOf(video.favCount), String.valueOf(video.createTime),
				String.valueOf(video.uploadTime), video.imgUrl, video.bigImgUrl, video.reserved1, video.reserved2,
				video.channelWid, video.channelName, String.valueOf(video.fileSize), String.valueOf(video.duration),
				String.valueOf(System.currentTimeMillis()) };
		db.execSql(sql, params);
	}

	public Video getVideo(String wid) {
		Cursor cursor = null;
		String sql = "SELECT * FROM " + TB_NAME + " WHERE wid = ?";

		try {
			cursor = db.getDb().rawQuery(sql, new String[] { wid });
			List<Video> videos = parseVideos(cursor);
			// Both an unknown wid and a failed query end in null. The exception case falls through
			// to the final return.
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

	public List<Video> getVideos() {
		// Null signals an exception, while an empty history yields an empty, immutable list.
		List<Video> videos = null;
		Cursor cursor = null;
		String sql = "SELECT * FROM " + TB_NAME + " ORDER BY " + COL_UPDATE_TIME + " DESC";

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
	 * 解析视频列表
	 * 
	 * @param cursor
	 * @return
	 */
	private List<Video> parseVideos(Cursor cursor) {
		// Immutable empty list, returned when the cursor is null or has no first row.
		List<Video> videos = Collections.emptyList();
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				// Closed here as well, so the cursor is closed on every exit from this method.
				cursor.close();
			}
			return videos;
		}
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
				// One ChannelTable query per row, keyed by reserved1, fills the channels field.
				video.channels = ChannelTable.getInstance().getChannels(video.reserved1);
				videos.add(video);
			} while (cursor.moveToNext());
		} finally {
			cursor.close();
		}
		return videos;
	}

	public boolean removeAll() {
		String sql = "DELETE FROM " + TB_NAME;
		// Clears the whole history and returns what execSql reports. Any SQLException is not
		// caught here.
		return db.execSql(sql);
	}
}
