/*
 * Stores string settings as rows of a two-column table, one row per key, reading and writing
 * through the inherited db.
 */
package com.belvilor.android.framework.domain.tables;

import android.database.Cursor;

import com.belvilor.android.framework.utils.LogUtil;

/**
 * 键值配置表
 */
public class Preferences extends Table {

	private Preferences() {
	}

	public static Preferences getInstance() {
		return PreferencesHolder.instance;
	}

	/**
	 * The holder class is loaded on the first getInstance call, which gives one lazily built
	 * instance without locking.
	 */
	private static class PreferencesHolder {
		private static Preferences instance = new Preferences();
	}

	public static final String TB_NAME = "preferences";
	private static final String COL_NAME = "name";
	private static final String COL_VALUE = "value";

	@Override
	public void createTable() {
		// The primary key on name is what lets save overwrite an existing key instead of adding a
		// second row.
		db.execSql("CREATE TABLE IF NOT EXISTS " + TB_NAME + " (" + COL_NAME + " TEXT PRIMARY KEY," + COL_VALUE + " TEXT)");
	}

	/**
	 * Null when the key is absent or the query throws.
	 */
	public String get(String key) {
		String sql = "SELECT " + COL_VALUE + " FROM " + TB_NAME + " WHERE " + COL_NAME + " = ?";
		Cursor cursor = null;
		try {
			cursor = db.getDb().rawQuery(sql, new String[] { key });
			if (cursor.moveToFirst()) {
				// Only the first row is read; since the key is unique, there is at most one.
				return cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public String getDefault(String key, String defaultValue) {
		String value = get(key);
		// A row whose value is SQL NULL also reads as null here, so it yields defaultValue.
		return value == null ? defaultValue : value;
	}

	public void save(String key, String value) {
		db.execSql("INSERT OR REPLACE INTO " + TB_NAME + " (" + COL_NAME + "," + COL_VALUE + ") VALUES (?, ?)", key, value);
	}

	public void delete(String key) {
		db.execSql("DELETE FROM " + TB_NAME + " WHERE " + COL_NAME + " = ?", key);
	}
}
