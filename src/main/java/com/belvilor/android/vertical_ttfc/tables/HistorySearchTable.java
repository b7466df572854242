/*
 * Keeps search keywords, each with the time it was last used, in one SQLite table reached through
 * the inherited db field. A lazily created singleton gives access to it, and createTable must run
 * before the other methods. saveOrUpdate looks for an existing row and then either refreshes its
 * timestamp or inserts a new row. getAll returns the keywords newest first.
 */
package com.belvilor.android.vertical_ttfc.tables;

import android.database.Cursor;

import com.belvilor.android.framework.domain.tables.Table;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class HistorySearchTable extends Table {

	private static final String TABLE_NAME = "history_search";
	private static final String COL_KEY_WORD = "key_word";
	private static final String COL_UPDATE_TIME = "update_time";
	
	private static HistorySearchTable mInstance;
	private HistorySearchTable() {
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static HistorySearchTable getInstance() {
		if(mInstance == null) {
			mInstance = new HistorySearchTable();
		}
		return mInstance;
	}
	
	@Override
	public void createTable() {
		// key_word has no primary key or unique constraint, so the table itself does not stop
		// duplicate keywords.
		String sql = StringUtil.simpleFormat("create table if not exists %s ( %s text, %s integer);", TABLE_NAME, COL_KEY_WORD, COL_UPDATE_TIME);
		db.execSql(sql);
	}

	public void save(String key) {
		// With no unique column, REPLACE never finds a conflict and acts as a plain insert. Only
		// saveOrUpdate's existence check keeps one row per keyword.
		String sql = StringUtil.simpleFormat("REPLACE INTO %s (%s, %s) VALUES(?, ?)", TABLE_NAME, COL_KEY_WORD, COL_UPDATE_TIME);
		db.execSql(sql, key, System.currentTimeMillis());
	}
	
	public void update(String key) {
		String sql = StringUtil.simpleFormat("update %s set %s = ? where %s = ?", TABLE_NAME, COL_UPDATE_TIME, COL_KEY_WORD);
		// Sets the current time on every row with this keyword, which moves the keyword to the top
		// of getAll.
		db.execSql(sql, System.currentTimeMillis(), key);
	}
	
	public void saveOrUpdate(String key) {
		// The check and the write are two separate statements, not one transaction.
		if (isExists(key)) {
			update(key);
		} else {
			save(key);
		}
	}
	
	public boolean isExists(String key) {
		String sql = StringUtil.simpleFormat("select * from %s where %s = ?", TABLE_NAME,  COL_KEY_WORD);
		Cursor cursor = db.getDb().rawQuery(sql, new String[]{key});
		boolean exist = false;
		// Any matching row counts as existing. moveToFirst returns false on an empty result.
		if(cursor != null && cursor.moveToFirst()) {
			exist = true;
		}
		
		if(cursor != null) {
			cursor.close();
		}
		return exist;
	}

	public void delete(String key) {
		String sql = StringUtil.simpleFormat("delete from %s where %s=?;", TABLE_NAME, COL_KEY_WORD);
		db.execSql(sql, key);
	}

	public List<String> getAll() {
		// Sorted by update_time descending, so the most recently saved or refreshed keyword comes
		// first. An empty table gives an empty list, never null.
		String sql = StringUtil.simpleFormat("select %s from %s order by %s desc", COL_KEY_WORD,  TABLE_NAME, COL_UPDATE_TIME);
		Cursor cursor = db.getDb().rawQuery(sql, null);
		List<String> results = new ArrayList<>();
		
		if (cursor != null && cursor.moveToFirst()) {
			try {
				do {
					results.add(cursor.getString(0));
				} while (cursor.moveToNext());
			} finally {
				// The cursor is closed on both branches, and this finally also closes it if
				// reading a row throws.
				if(cursor != null) {
					cursor.close();
				}
			}
		} else {
			if(cursor != null) {
				cursor.close();
			}
		}
		return results;
	}
}
