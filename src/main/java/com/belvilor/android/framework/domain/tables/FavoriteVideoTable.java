/*
 * Keeps favourited videos in the fav_video table, one row per wid, and maps rows back to Video
 * objects. save inserts or replaces a row and stamps update_time with the current time. The query
 * methods run a SELECT and hand the cursor to parseVideos. remove and updateFavDownloadState
 * change single rows by wid. Rows whose fav_download equals 1 are the ones returned by
 * getFavFileVideos and getAbleDownloadList. createTable must have run before any other method
 * touches the table.
 */
package com.belvilor.android.framework.domain.tables;

import android.database.Cursor;
import android.database.SQLException;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收藏视频表
 */
public class FavoriteVideoTable extends Table {
	public final static String TB_NAME = "fav_video";
	private final static String COL_UPDATE_TIME = "update_time";
	private final static String COL_FAV_DOWNLOAD = "fav_download";

	/**
	 * Returns the one shared instance; the holder class is loaded, and the instance built, only on
	 * the first call.
	 */
	public static FavoriteVideoTable getInstance() {
		return FavoriteVideoTableHolder.instance;
	}

	private final static class FavoriteVideoTableHolder {
		private static FavoriteVideoTable instance = new FavoriteVideoTable();
	}

	private FavoriteVideoTable() {
	}

	public void createTable() {
		// IF NOT EXISTS lets this run on every start without error. wid as primary key is what
		// lets save overwrite an existing favourite instead of adding a second row.
		db.execSql("CREATE TABLE IF NOT EXISTS "
				+ TB_NAME
				+ " (wid TEXT PRIMARY KEY,"
				+ "key_id INTEGER,"
				+ "url TEXT,"
				+ "flash_url TEXT,"
				+ "title TEXT,"
				+ "watch_count INTEGER, fav_count INTEGER, create_time INTEGER, upload_time INTEGER, img_url TEXT, img_big_url TEXT, "
				+ "reserved1 TEXT, reserved2 TEXT, channel_wid TEXT, channel_name TEXT, file_size INTEGER, duration INTEGER, "
				+ COL_UPDATE_TIME + " TEXT, " + COL_FAV_DOWNLOAD + " INTEGER" + ");");
	}

	/**
	 * 保存视频
	 * 
	 * @param video
	 */
	public void save(Video video) {
		// INSERT OR REPLACE means saving a wid that is already present overwrites its whole row,
		// including fav_download. Because update_time is renewed, that video also moves to the top
		// of getVideos.
		String sql = "INSERT OR REPLACE INTO " + TB_NAME
				+ " (wid,key_id,url,flash_url,title,watch_count,fav_count,create_time,upload_time,img_url,img_big_url , "
				+ "reserved1,reserved2,channel_wid , channel_name , file_size,duration,update_time,fav_download) VALUES "
				+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The params must match the column list above one for one. Numbers are passed as strings.
		// The millisecond stamp goes into a TEXT column, so ORDER BY update_time compares text,
		// which follows numeric order only while every stamp has the same number of digits.
		String[] params = { video.wid, String.valueOf(video.keyId), video.url, video.flashUrl, video.title,
				String.valueOf(video.watchCount), String.valueOf(video.favCount), String.valueOf(video.createTime),
				String.valueOf(video.uploadTime), video.imgUrl, video.bigImgUrl, video.reserved1, video.reserved2,
				video.channelWid, video.channelName, String.valueOf(video.fileSize), String.valueOf(video.duration),
				String.valueOf(System.currentTimeMillis()), String.valueOf(video.favdownload) };
		db.execSql(sql, params);
	}

	public List<Video> getVideos() {
		// Stays null if the query or parsing throws. Callers therefore get null on failure and an
		// empty list when the table has no rows.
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

	public List<Video> getFavFileVideos() {
		String sql = "SELECT * FROM " + TB_NAME + " WHERE " + COL_FAV_DOWNLOAD + " = ? ORDER BY " + COL_UPDATE_TIME + " DESC";

		List<Video> videos = null;
		Cursor cursor = null;
		try {
			// Only rows with fav_download equal to 1 are returned, newest update_time first.
			cursor = db.getDb().rawQuery(sql, new String[] { String.valueOf(1) });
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
	 * 获取全部可缓存的视频
	 * 
	 * @return
	 */
	public List<Video> getAbleDownloadList() {
		// Uses the same filter as getFavFileVideos but has no ORDER BY, so rows come back in
		// whatever order the database yields.
		String sql = "SELECT * FROM " + TB_NAME + " WHERE " + COL_FAV_DOWNLOAD + " = ?";

		List<Video> videos = null;
		Cursor cursor = null;
		try {
			cursor = db.getDb().rawQuery(sql, new String[] { String.valueOf(1) });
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
	 * 获取视频
	 * 
	 * @return
	 */
	public Video getVideo(String wid) {
		Cursor cursor = null;
		String sql = "SELECT * FROM " + TB_NAME + " WHERE wid = ?";

		try {
			cursor = db.getDb().rawQuery(sql, new String[] { wid });
			List<Video> videos = parseVideos(cursor);
			// An unknown wid gives null. Since wid is the primary key, at most one row can match.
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
	 * 更新视频缓存状态
	 * 
	 * @param wid
	 * @param state
	 */
	public void updateFavDownloadState(String wid, int state) {
		// Any int is written as given. A wid with no row changes nothing and raises no error.
		String sql = "UPDATE " + TB_NAME + " SET " + COL_FAV_DOWNLOAD + " = ? WHERE wid = ?";

		try {
			db.execSql(sql, new String[] { String.valueOf(state), wid });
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
		// The empty list returned here is immutable, so callers must not add to it.
		List<Video> videos = Collections.emptyList();
		// The cursor is closed on every path, including the no-row case, so the callers' close in
		// their finally blocks acts on a cursor that is already closed.
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			return videos;
		}
		// Sized to the row count, which is known once moveToFirst has succeeded.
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
				video.channelWid = cursor.getString(cursor.getColumnIndex("channel_wid"));
				video.fileSize = cursor.getLong(cursor.getColumnIndex("file_size"));
				video.duration = cursor.getLong(cursor.getColumnIndex("duration"));
				video.channelName = cursor.getString(cursor.getColumnIndex("channel_name"));
				// 解析缓存状态
				video.favdownload = cursor.getInt(cursor.getColumnIndex(COL_FAV_DOWNLOAD));
				// Fills video.channels with one ChannelTable lookup per row, keyed by reserved1.
				video.channels = ChannelTable.getInstance().getChannels(video.reserved1);
				videos.add(video);
			} while (cursor.moveToNext());
		} finally {
			cursor.close();
		}
		return videos;
	}

	public boolean remove(String wid) {
		boolean delRet = false;
		String sql = "UPDATE " + TB_NAME + " SET " + COL_FAV_DOWNLOAD + " = ? WHERE wid = ?";
		try {
			// fav_download is reset to 0 before the row is deleted. The returned value comes only
			// from the DELETE.
			db.execSql(sql, new String[] { "0", wid });

			// 转义单引号，防止SQL注入
			delRet = db.execSql("DELETE FROM " + TB_NAME + " WHERE wid = '" + String.valueOf(wid).replace("'", "''") + "'");
		} catch (SQLException e) {
			LogUtil.e(e);
		}

		return delRet;
	}

	public boolean removeAll() {
		String sql = "DELETE FROM " + TB_NAME;
		// Unlike remove, this method catches no SQLException itself.
		return db.execSql(sql);
	}
}
