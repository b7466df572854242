/*
 * Stores Channel records in the "channel" table, keyed by wid, through the db inherited from
 * Table. saveAll writes a list inside one transaction. getChannel reads a row back into a Channel
 * via parseChannels, and getChannels looks up each wid of a comma-separated string in turn. The
 * single instance is created through a holder class on first use of getInstance.
 */
package com.belvilor.android.framework.domain.tables;

import android.database.Cursor;

import com.belvilor.android.framework.domain.entity.Channel;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelTable extends Table {
	private ChannelTable() {
	}

	public static ChannelTable getInstance() {
		return ChannelTableHolder.instance;
	}

	private static class ChannelTableHolder {
		private static ChannelTable instance = new ChannelTable();
	}

	public static final String TB_NAME = "channel";
	public static final String COL_WID = "wid"; // 频道号
	public static final String COL_KEY_ID = "key_id"; // 数据库ID

	public static final String COL_NAME = "name"; // 频道名称
	public static final String COL_NEW_VIDEO = "new_video_list"; // 最新视频集合
	public static final String COL_WATCH_COUNT = "watch_count"; // 播放量
	public static final String COL_LIKE_COUNT = "like_count"; // 点赞数

	public static final String COL_VIDEO_COUNT = "video_count"; // 视频数
	public static final String COL_NEW_VIDEO_COUNT = "new_video_count"; // 最新视频数

	public static final String COL_CLS_WID = "cls_wid";
	public static final String COL_SUB_CLS_WID = "sub_cls_wid";
	public static final String COL_LAST_UPDATE_TIME = "last_update_time";


	@Override
	public void createTable() {
		String createTableSql = "";
		createTableSql += "CREATE TABLE IF NOT EXISTS " + TB_NAME + " (";
		// wid is the primary key, so each channel has at most one row; key_id holds the record's
		// keyId.
		createTableSql += COL_WID + " TEXT PRIMARY KEY,";
		createTableSql += COL_KEY_ID + " INTEGER,";
		createTableSql += COL_NAME + " TEXT,";
		createTableSql += COL_NEW_VIDEO + " TEXT,";
		createTableSql += COL_WATCH_COUNT + " INTEGER,";
		createTableSql += COL_LIKE_COUNT + " INTEGER,";
		createTableSql += COL_VIDEO_COUNT + " INTEGER,";
		createTableSql += COL_NEW_VIDEO_COUNT + " INTEGER,";
		createTableSql += COL_CLS_WID + " TEXT,";
		createTableSql += COL_SUB_CLS_WID + " TEXT,";
		createTableSql += COL_LAST_UPDATE_TIME + " INTEGER";
		createTableSql += ");";
		db.execSql(createTableSql);
	}

	public void saveAll(List<Channel> channels) {
		// A list that CommonUtil reports as empty returns before any transaction is started.
		if (CommonUtil.isEmpty(channels)) {
			return;
		}
		db.getDb().beginTransaction();
		try {
			// INSERT OR IGNORE skips any channel whose wid is already stored, so this method never
			// updates an existing row; saving fresher counts for a known wid leaves the old values
			// in place.
			String sql = "INSERT OR IGNORE INTO " + TB_NAME + " (" + COL_WID+ "," + COL_KEY_ID + "," + COL_NAME + "," + COL_NEW_VIDEO + "," + COL_WATCH_COUNT + "," + 
					 COL_LIKE_COUNT + "," + COL_VIDEO_COUNT + "," + COL_NEW_VIDEO_COUNT + "," + COL_CLS_WID + "," + 
					COL_SUB_CLS_WID + "," + COL_LAST_UPDATE_TIME+") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					
			for (Channel channel : channels) {
				// Every value is bound as a string, with numeric fields passed through
				// String.valueOf; for example, keyId 7 binds as "7".
				db.execSql(sql, new String[] {channel.wid, String.valueOf(channel.keyId), channel.name, channel.newVideoList,
						String.valueOf(channel.watchCount), String.valueOf(channel.likeCount), String.valueOf(channel.videoCount), String.valueOf(channel.newVideoCount), 
						channel.clsWid, channel.subClsWid, String.valueOf(channel.lastUpdateTime)});
			}

			// The transaction is marked successful only after every insert. If any insert throws,
			// the exception is logged and endTransaction rolls back the whole batch.
			db.getDb().setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			db.getDb().endTransaction();
		}
		
	}
	
	public Channel getChannel(String wid) {
		Channel channel = null;
		String querySql = "SELECT * FROM " + TB_NAME + " WHERE " + COL_WID + " = ?";
		Cursor cursor = null;
		try {
			cursor = db.getDb().rawQuery(querySql, new String[] { wid });
			// When no row matches the wid, null is returned.
			if (cursor != null && cursor.moveToFirst()) {
				// parseChannels reads from the current row onward and closes the cursor before it
				// returns.
				channel = parseChannels(cursor);
				return channel;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return channel;
	}
	
	public List<Channel> getChannels(String wids) {
		List<Channel> channels = null;
		// Returns null when StringUtil.isNull holds for wids. Otherwise it returns a list in input
		// order with unknown wids dropped, so "a,b,c" with b unsaved gives channels a and c.
		if (!StringUtil.isNull(wids)) {
			String[] splitWid = wids.split(",");
			channels = new ArrayList<Channel>(splitWid.length);
			for (String wid : splitWid) {
				Channel channel = getChannel(wid);
				if (channel != null) {
					channels.add(channel);
				}
			}
		}
		return channels;
	}
	
	private Channel parseChannels(Cursor cursor) {
		Channel channel = null;
		try {
			// Walks every remaining row and returns the Channel built from the last one. Because
			// wid is the primary key, getChannel's query gives at most one row.
			do {
				channel = new Channel();
				// Columns are found by name, so the column order of SELECT * does not matter.
				channel.wid = cursor.getString(cursor.getColumnIndex(COL_WID));
				channel.keyId = cursor.getInt(cursor.getColumnIndex(COL_KEY_ID));
				channel.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
				channel.newVideoList = cursor.getString(cursor.getColumnIndex(COL_NEW_VIDEO));
				channel.watchCount = cursor.getInt(cursor.getColumnIndex(COL_WATCH_COUNT));
				channel.likeCount = cursor.getInt(cursor.getColumnIndex(COL_LIKE_COUNT));
				channel.videoCount = cursor.getInt(cursor.getColumnIndex(COL_VIDEO_COUNT));
				channel.newVideoCount = cursor.getInt(cursor.getColumnIndex(COL_NEW_VIDEO_COUNT));
				channel.clsWid = cursor.getString(cursor.getColumnIndex(COL_CLS_WID));
				channel.subClsWid = cursor.getString(cursor.getColumnIndex(COL_SUB_CLS_WID));
				channel.lastUpdateTime = cursor.getLong(cursor.getColumnIndex(COL_LAST_UPDATE_TIME));
			} while (cursor.moveToNext());
		} finally {
			cursor.close();
		}
		return channel;
	}
}
