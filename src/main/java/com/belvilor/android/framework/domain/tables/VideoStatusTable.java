/*
 * Keeps per-video download and watch state in video_status, one row per wid, through a lazily
 * created singleton. Every setter reads, then writes: getVideo checks for a row. If none is found,
 * a full row is inserted with defaults (0 for numbers, empty text) plus the given value; otherwise
 * only that one column is updated. Every getter reads one column back as a String through
 * getValue, null when no row exists. getDownloadedList and getVideo use parseVideos to build Video
 * objects holding only these status columns.
 */
package com.belvilor.android.framework.domain.tables;

import android.database.Cursor;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoStatusTable extends Table {

    private static final String TB_NAME = "video_status";

    public static final String COL_WID = "wid";
    public static final String COL_KEY_ID = "key_id";
    public static final String COL_URL = "url";
    public static final String COL_FLASH_URL = "flash_url";
    public static final String COL_TITLE = "title";
    public static final String COL_WATCH_COUNT = "watch_count";
    public static final String COL_FAV_COUNT = "fav_count";
    public static final String COL_CREATE_TIME = "create_time";
    public static final String COL_UPLOAD_TIME = "upload_time";
    public static final String COL_IMG_URL = "img_url";
    public static final String COL_IMG_BIG_URL = "img_big_url";
    public static final String COL_FILE_SIZE = "file_size";
    public static final String COL_DURATION = "duration";
    public static final String COL_CHANNEL_WID = "channel_wid";
    public static final String COL_CHANNEL_NAME = "channel_name";

    /**
     * These seven columns plus wid are the only ones createTable creates and parseVideos reads.
     */
    public static final String COL_DOWNLOAD_URL = "download_url";
    public static final String COL_DOWNLOAD_STATUS = "download_status";
    public static final String COL_SIZE = "size";
    public static final String COL_MAXWATCH_PROGRESS = "maxwatch_progress";
    public static final String COL_MAXWATCH_DURATION = "maxwatch_duration";
    public static final String COL_RESERVED1 = "reserved1";
    public static final String COL_RESERVED2 = "reserved2";

    private VideoStatusTable() {
    }

    /**
     * Initialised on the first getInstance call, which opens the database and creates the table
     * once.
     */
    private static class VideoStatusTableHolder {
        private static VideoStatusTable instance = new VideoStatusTable();
    }

    public static VideoStatusTable getInstance() {
        return VideoStatusTableHolder.instance;
    }

    @Override
    public void createTable() {
        // wid as primary key keeps one status row per video; IF NOT EXISTS leaves an existing
        // table's columns unchanged.
        db.execSql("CREATE TABLE IF NOT EXISTS " + TB_NAME + " (" +
                COL_WID + " TEXT PRIMARY KEY," +
                COL_SIZE + " INTEGER," +
                COL_DOWNLOAD_URL + " TEXT," +
                COL_DOWNLOAD_STATUS + " INTEGER," +
                COL_RESERVED1 + " TEXT, " +
                COL_RESERVED2 + " TEXT," +
                COL_MAXWATCH_PROGRESS + " INTEGER," +
                COL_MAXWATCH_DURATION + " INTEGER" +
                ");");
    }

    /**
     * Returns the rows whose download_status is 1, as Videos carrying only status fields. Returns
     * null if the query throws and an empty list if none match.
     */
    public List<Video> getDownloadedList() {
        String sql = "SELECT * FROM " + TB_NAME + " WHERE " + COL_DOWNLOAD_STATUS + " = ?";
        Cursor cursor = null;
        List<Video> videos = null;
        try {
            cursor = db.getDb().rawQuery(sql,
                    new String[]{String.valueOf(1)});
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

    //下载相关

    public void setDownloadUrl(String wid, String url) {
        // getVideo returns null both for a missing row and for a failed query, so either case
        // takes the insert path.
        Video video = getVideo(wid);
        String sql = null;
        if (video == null) {
            // OR REPLACE deletes and rewrites any row with this wid that exists by now, resetting
            // its other columns to the defaults below.
            sql = "INSERT OR REPLACE INTO " + TB_NAME + " (" + COL_WID + "," + COL_SIZE + "," + COL_DOWNLOAD_URL + "," + COL_DOWNLOAD_STATUS + "," + COL_RESERVED1 + "," + COL_RESERVED2 + "," + COL_MAXWATCH_PROGRESS + "," + COL_MAXWATCH_DURATION + ")" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
            // Example: setDownloadUrl("a", "u") on a new wid stores size 0, url u, status 0, empty
            // reserved columns, progress 0 and duration 0.
            db.execSql(sql, new String[]{wid, String.valueOf(0), url, String.valueOf(0), "", "", String.valueOf(0), String.valueOf(0)});
        } else {
            // Updates only download_url, keeping the row's other values.
            sql = "UPDATE " + TB_NAME + " SET " + COL_DOWNLOAD_URL + " = ? WHERE " + COL_WID + " = ?";
            db.execSql(sql, new String[]{url, wid});
        }
    }

    /**
     * getValue closes the cursor; the result is null when no row exists.
     */
    public String getDownloadUrl(String wid) {
        String sql = "SELECT * FROM " + TB_NAME + " WHERE wid = ?";
        Cursor cursor = db.getDb().rawQuery(sql,
                new String[]{wid});
        return getValue(cursor, COL_DOWNLOAD_URL);
    }

    public void setMaxWatchDuration(String wid, long dur) {
        Video video = getVideo(wid);
        String sql = null;
        if (video == null) {
            sql = "INSERT OR REPLACE INTO " + TB_NAME + " (" + COL_WID + "," + COL_SIZE + "," + COL_DOWNLOAD_URL + "," + COL_DOWNLOAD_STATUS + "," + COL_RESERVED1 + "," + COL_RESERVED2 + "," + COL_MAXWATCH_PROGRESS + "," + COL_MAXWATCH_DURATION + ")" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
            // A row first created here gets download_url as an empty string, so getDownloadUrl
            // then returns "" rather than null; null means there is no row at all.
            db.execSql(sql, new String[]{wid, String.valueOf(0), "", String.valueOf(0), "", "", String.valueOf(0), String.valueOf(dur)});
        } else {
            sql = "UPDATE " + TB_NAME + " SET " + COL_MAXWATCH_DURATION + " = ? WHERE " + COL_WID + " = ?";
            db.execSql(sql, new String[]{String.valueOf(dur), wid});
        }
    }

    /**
     * Returned as the text of the stored integer, for example "0" for a fresh row, so callers must
     * parse it.
     */
    public String getMaxWatchDuration(String wid) {
        String sql = "SELECT * FROM " + TB_NAME + " WHERE wid = ?";
        Cursor cursor = db.getDb().rawQuery(sql,
                new String[]{wid});
        return getValue(cursor, COL_MAXWATCH_DURATION);
    }

    /**
     * Same insert-or-update pattern; the status is stored as given, with no range check.
     */
    public void setDownloadStatus(String wid, int status) {
        Video video = getVideo(wid);
        String sql = null;
        if (video == null) {
            sql = "INSERT OR REPLACE INTO " + TB_NAME + " (" + COL_WID + "," + COL_SIZE + "," + COL_DOWNLOAD_URL + "," + COL_DOWNLOAD_STATUS + "," + COL_RESERVED1 + "," + COL_RESERVED2 + "," + COL_MAXWATCH_PROGRESS + "," + COL_MAXWATCH_DURATION + ")" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
            db.execSql(sql, new String[]{wid, String.valueOf(0), "", String.valueOf(status), "", "", String.valueOf(0), String.valueOf(0)});
        } else {
            sql = "UPDATE " + TB_NAME + " SET " + COL_DOWNLOAD_STATUS + " = ? WHERE " + COL_WID + " = ?";
            db.execSql(sql, new String[]{String.valueOf(status), wid});
        }
    }

    /**
     * Like the other getters, returns text, for example "1" for a stored status of 1, or null when
     * the wid has no row.
     */
    public String getDownloadStatus(String wid) {
        String sql = "SELECT * FROM " + TB_NAME + " WHERE wid = ?";
        Cursor cursor = db.getDb().rawQuery(sql,
                new String[]{wid});
        return getValue(cursor, COL_DOWNLOAD_STATUS);
    }

    /**
     * Same pattern; on insert, size takes the given value and every other numeric column starts at
     * 0.
     */
    public void setSize(String wid, long size) {
        Video video = getVideo(wid);
        String sql = null;
        if (video == null) {
            sql = "INSERT OR REPLACE INTO " + TB_NAME + " (" + COL_WID + "," + COL_SIZE + "," + COL_DOWNLOAD_URL + "," + COL_DOWNLOAD_STATUS + "," + COL_RESERVED1 + "," + COL_RESERVED2 + "," + COL_MAXWATCH_PROGRESS + "," + COL_MAXWATCH_DURATION + ")" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
            db.execSql(sql, new String[]{wid, String.valueOf(size), "", String.valueOf(0), "", "", String.valueOf(0), String.valueOf(0)});
        } else {
            sql = "UPDATE " + TB_NAME + " SET " + COL_SIZE + " = ? WHERE " + COL_WID + " = ?";
            db.execSql(sql, new String[]{String.valueOf(size), wid});
        }
    }

    public String getSize(String wid) {
        String sql = "SELECT * FROM " + TB_NAME + " WHERE wid = ?";
        Cursor cursor = db.getDb().rawQuery(sql,
                new String[]{wid});
        return getValue(cursor, COL_SIZE);
    }

    /**
     * Same pattern; on an existing row only maxwatch_progress changes, while maxwatch_duration is
     * set separately.
     */
    public void setMaxwatchProgress(String wid, long progress) {
        Video video = getVideo(wid);
        String sql = null;
        if (video == null) {
            sql = "INSERT OR REPLACE INTO " + TB_NAME + " (" + COL_WID + "," + COL_SIZE + "," + COL_DOWNLOAD_URL + "," + COL_DOWNLOAD_STATUS + "," + COL_RESERVED1 + "," + COL_RESERVED2 + "," + COL_MAXWATCH_PROGRESS + "," + COL_MAXWATCH_DURATION + ")" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
            db.execSql(sql, new String[]{wid, String.valueOf(0), "", String.valueOf(0), "", "", String.valueOf(progress), String.valueOf(0)});
        } else {
            sql = "UPDATE " + TB_NAME + " SET " + COL_MAXWATCH_PROGRESS + " = ? WHERE " + COL_WID + " = ?";
            db.execSql(sql, new String[]{String.valueOf(progress), wid});
        }
    }

    /**
     * Reads the column as a String, null when the wid has no row.
     */
    public String getMaxwatchProgress(String wid) {
        String sql = "SELECT * FROM " + TB_NAME + " WHERE wid = ?";
        Cursor cursor = db.getDb().rawQuery(sql,
                new String[]{wid});
        return getValue(cursor, COL_MAXWATCH_PROGRESS);
    }

    /**
     * Walks every row but keeps the last value; wid is the primary key, so at most one row
     * matches. Closes the cursor on both branches, and a null or empty cursor gives null.
     */
    private String getValue(Cursor cursor, String column) {
        String value = null;
        if (cursor != null && cursor.moveToFirst()) {
            try {
                do {
                    value = cursor.getString(cursor.getColumnIndex(column));
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * The setters use this as an existence check. Returns the single row, or null on no match or
     * an exception.
     */
    public Video getVideo(String wid) {
        String sql = "SELECT * FROM " + TB_NAME + " WHERE wid = ?";
        Cursor cursor = null;
        try {
            cursor = db.getDb().rawQuery(sql,
                    new String[]{wid});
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
     * Fills only wid and the status columns; every other Video field keeps what new Video() gives
     * it. Closes the cursor and returns Collections.emptyList(), which cannot be added to, when
     * there are no rows.
     */
    private List<Video> parseVideos(Cursor cursor) {
        List<Video> videos = Collections.emptyList();
        if (cursor != null && cursor.moveToFirst()) {
            videos = new ArrayList<Video>(cursor.getCount());
            try {
                do {
                    Video video = new Video();
                    video.wid = cursor.getString(cursor.getColumnIndex(COL_WID));
                    video.size = cursor.getLong(cursor.getColumnIndex(COL_SIZE));
                    video.downloadUrl = cursor.getString(cursor.getColumnIndex(COL_DOWNLOAD_URL));
                    video.downloadStatus = cursor.getInt(cursor.getColumnIndex(COL_DOWNLOAD_STATUS));
                    video.reserved1 = cursor.getString(cursor.getColumnIndex(COL_RESERVED1));
                    video.reserved2 = cursor.getString(cursor.getColumnIndex(COL_RESERVED2));
                    video.maxWatchDuration = cursor.getLong(cursor.getColumnIndex(COL_MAXWATCH_DURATION));
                    video.maxWatchProgress = cursor.getLong(cursor.getColumnIndex(COL_MAXWATCH_PROGRESS));
                    videos.add(video);
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return videos;
    }
}
