/*
 * Keeps analytics events in the "events" table, one row each with an autoincrement id, a timestamp
 * and the event text. Reads and deletes can be bounded either by timestamp, using a snapshot taken
 * with getMaxEventTimestamp, or by id, to trim rows after a partial batch. The single instance is
 * created through a holder class.
 */
package com.belvilor.android.framework.domain.tables;

import android.database.Cursor;

import com.belvilor.android.framework.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class EventTable  extends Table{

	private EventTable(){
		
	}
	
	public static EventTable getInstance(){
		return EventTableHolder.instance;
	}
	
	private static class EventTableHolder{
		private static EventTable instance = new EventTable();
	}
	
	public static final String TB_EVENT = "events";
	private static final String ID = "id";
	private static final String COL_TS = "ts"; 
	private static final String COL_EVENT_INFO = "event_info"; 
	
	@Override
	public void createTable() {
		String createTableSql = "CREATE TABLE IF NOT EXISTS "+TB_EVENT+" ("
				+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COL_TS + " INTEGER,"
				+ COL_EVENT_INFO + " TEXT"
				+ ")";
		db.execSql(createTableSql);
	}

	public void insert(long time, String eventInfo) {
		String sql = "insert into "+TB_EVENT+" ("+COL_TS+","+COL_EVENT_INFO+")"
				+ "values (?,?)";
		db.execSql(sql, new String[]{String.valueOf(time), eventInfo});
	}
	
	public long getMaxEventTimestamp(){
		String sql = "select max("+COL_TS+") from "+TB_EVENT;
		Cursor cursor = null;
		try {
			cursor = db.getDb().rawQuery(sql, null);
			if(cursor.moveToNext()){
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			// A failed query is logged and falls through to return 0.
			LogUtil.e(e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return 0l;
	}

	public List<String> getAllEventsFromMaxTimestamp(long maxTimestamp) {
		// Rows whose ts equals the bound are included, matching the <= used in
		// deleteAllEventsFromMaxTimestamp.
		String sql = "select "+COL_EVENT_INFO+", "+ID+" from "+TB_EVENT+" where "+COL_TS+"<=?";
		Cursor cursor = null;
		List<String> ret = new ArrayList<String>();
		try {
			cursor = db.getDb().rawQuery(sql, new String[]{String.valueOf(maxTimestamp)});
			while(cursor.moveToNext()){
				// Each entry is the stored text with ",id:N" appended, so the text "x" in row 12
				// becomes "x,id:12"; EventCache.clearEventsTo parses N back out.
				ret.add(cursor.getString(0)+",id:"+cursor.getLong(1));
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return ret;
	}

	public void deleteAllEventsFromMaxTimestamp(long currentMaxTimestamp) {
		String sql = "delete from "+TB_EVENT+" where "+COL_TS+"<=?";
		db.execSql(sql, new String[]{String.valueOf(currentMaxTimestamp)});
	}

	public void deleteEventsToId(long id) {
		// Removes every row whose id is at most the given id, whatever its timestamp.
		String sql = "delete from "+TB_EVENT+" where "+ID+"<=?";
		db.execSql(sql, new String[]{String.valueOf(id)});
	}

}
