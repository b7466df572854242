/*
 * Stores scanned videos in the scan_video table through a lazily created singleton, whose Table
 * constructor opens the database and creates the table before any call. saveAll writes a batch in
 * one transaction. It inserts each row only if its wid is new and passes the video's channels to
 * ChannelTable. Reads page rows by key_id descending, either by offset or below a given key_id.
 * parseVideos turns each row into a Video and reloads its channels from reserved1.
 */
package com.belvilor.android.framework.domain.tables;

import android.database.Cursor;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanVideoTable extends Table {

    /**
     * The SQL in this class writes the table name out literally, so renaming it means editing
     * every statement as well.
     */
    public static final String TB_NAME = "scan_video";

    private ScanVideoTable() {
    }

    /**
     * The holder is initialised on the first getInstance call, so the database open and table
     * creation happen then, and only once even with concurrent callers.
     */
    private static class ScannedVideoTableHolder {
        private static ScanVideoTable instance = new ScanVideoTable();
    }

    public static ScanVideoTable getInstance() {
        return ScannedVideoTableHolder.instance;
    }

    @Override
    public void createTable() {
        // IF NOT EXISTS makes this a no-op on an existing table, so columns added here never reach
        // a table that was already created.
        db.execSql("CREATE TABLE IF NOT EXISTS scan_video (wid TEXT PRIMARY KEY," +
                "key_id INTEGER," +
                "url TEXT," +
                "flash_url TEXT," +
                "title TEXT," +
                "watch_count INTEGER, " +
                "fav_count INTEGER, " +
                "create_time INTEGER, " +
                "upload_time INTEGER, " +
                "img_url TEXT, " +
                "img_big_url TEXT, " +
                "reserved1 TEXT, " +  //channel_wids
                "reserved2 TEXT, " +
                "file_size INTEGER, " +
                "duration INTEGER, " +
                "channel_wid TEXT, " +
                "channel_name TEXT" +
                ");");
    }

    private void save(Video video) {
        // OR IGNORE leaves an existing row with the same wid untouched and drops the new values.
        // Bound arguments follow the column list order, with numbers passed as strings.
        String sql = "INSERT OR IGNORE INTO scan_video (wid,key_id,url,flash_url,title,watch_count,fav_count,create_time,upload_time,img_url,img_big_url , reserved1,reserved2,file_size,duration,channel_wid , channel_name) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        db.execSql(sql, new String[]{
                video.wid,
                String.valueOf(video.keyId),
                video.url,
                video.flashUrl,
                video.title,
                String.valueOf(video.watchCount),
                String.valueOf(video.favCount),
                String.valueOf(video.createTime),
                String.valueOf(video.uploadTime),
                video.imgUrl,
                video.bigImgUrl,
                video.reserved1,
                video.reserved2,
                String.valueOf(video.fileSize),
                String.valueOf(video.duration),
                video.channelWid,
                video.channelName
        });
        // Runs for every video, including one whose insert was ignored as a duplicate.
        ChannelTable.getInstance().saveAll(video.channels);
    }

    public void saveAll(List<Video> videoList) {
        if(CommonUtil.isEmpty(videoList)){
            return;
        }
        db.getDb().beginTransaction();
        try {
            for (Video video : videoList) {
                save(video);
            }
            // Reached only if every save succeeds. Any exception skips it, so endTransaction rolls
            // back the whole batch; the error is only logged, so the caller cannot tell.
            db.getDb().setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            db.getDb().endTransaction();
        }
    }

    /**
     * Returns the row for wid, or null when none matches or the query throws.
     */
    public Video getVideo(String wid) {
        String sql = "SELECT * FROM scan_video WHERE wid = ?";
        Cursor cursor = null;
        try {
            cursor = db.getDb().rawQuery(sql,
                    new String[]{wid});
            // parseVideos closes the cursor itself; the close below then repeats it.
            List<Video> videos = parseVideos(cursor);
            if(CommonUtil.isEmpty(videos)){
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

    public List<Video> getVideos(int from, int count) {
        // Uses SQLite's LIMIT offset, count form: from=20, count=10 returns the 21st to 30th rows
        // by descending key_id. Returns null if the query throws and an empty list if there are no
        // rows.
        String sql = "SELECT * FROM scan_video ORDER BY key_id DESC limit ? , ?";
        List<Video> videos = null;
        Cursor cursor = null;
        try {
            cursor = db.getDb().rawQuery(sql,
                    new String[]{String.valueOf(from), String.valueOf(count)});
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

    public List<Video> getVideosBelowId(int maxId, int count) {
        // The strict less-than lets paging continue from the last key_id seen: if a page ended at
        // key_id 57, passing 57 yields up to count rows from 56 downward without repeating 57.
        String sql = "SELECT * FROM scan_video WHERE key_id < ? ORDER BY key_id DESC limit ?";
        List<Video> videos = null;
        Cursor cursor = null;
        try {
            cursor = db.getDb().rawQuery(sql,
                    new String[]{String.valueOf(maxId), String.valueOf(count)});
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
     * Closes the cursor itself. With no rows it returns Collections.emptyList(), which cannot be
     * added to. Each row costs one extra ChannelTable lookup.
     */
    private List<Video> parseVideos(Cursor cursor) {
        List<Video> videos = Collections.emptyList();
        if (cursor != null && cursor.moveToFirst()) {
            // Presized to the row count, so the list never grows while rows are read.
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
                    video.channels =  ChannelTable.getInstance().getChannels(video.reserved1);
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

    /**
     * Returns 0 both for an empty table and when the query throws.
     */
    public int getCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            String sql = "SELECT COUNT(1) FROM scan_video";
            cursor = db.getDb().rawQuery(sql, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

}
