/*
 * Wraps a single SQLite file behind a lazily opened, shared writable handle, plus a statement
 * runner that reports failure as false.
 */
package com.belvilor.android.framework.domain;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvilor.android.framework.utils.LogUtil;

/**
 * One database file. It is opened on the first getDb() call, so an upgrade listener set before
 * any table is used runs when an older file is opened. The tables create themselves
 * (Table.createTable), so a new file starts empty.
 */
public class Database {

	/**
	 * 数据库版本：4以下的库删视频表，9以下的库删频道表和事件表（见升级监听）
	 */
	private static final int DATABASE_VERSION = 9;

	private Context context;
	private String name;
	private SQLiteDatabase db;
	private DatabaseOnUpgradeListener onUpgradeListener;

	public Database(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public void setOnUpgradeListener(DatabaseOnUpgradeListener listener) {
		this.onUpgradeListener = listener;
	}

	/**
	 * Synchronized so that concurrent first calls open only one helper. After that the same handle
	 * is always returned, and it is never closed here.
	 */
	public synchronized SQLiteDatabase getDb() {
		if (db == null) {
			db = new SQLiteOpenHelper(context, name, null, DATABASE_VERSION) {

				@Override
				public void onCreate(SQLiteDatabase sqLiteDatabase) {
				}

				/**
				 * Runs inside the open transaction; sqLiteDatabase.getVersion() still gives the
				 * old version here.
				 */
				@Override
				public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
					// The listener gets only the handle, not oldVersion or newVersion. Without a
					// listener, an upgrade changes nothing but the stored version.
					if (onUpgradeListener != null) {
						onUpgradeListener.onUpgrade(sqLiteDatabase);
					}
				}
			}.getWritableDatabase();
		}
		return db;
	}

	/**
	 * Runs one statement with its values bound in order (none, a String[] or loose values).
	 * Returns false when it fails; the error is only logged.
	 */
	public boolean execSql(String sql, Object... bindArgs) {
		try {
			// The two-argument execSQL rejects a null bind array, so statements without values
			// take the plain call.
			if (bindArgs == null || bindArgs.length == 0) {
				getDb().execSQL(sql);
			} else {
				getDb().execSQL(sql, bindArgs);
			}
			return true;
		} catch (SQLException e) {
			LogUtil.e(e);
			return false;
		}
	}

	public interface DatabaseOnUpgradeListener {
		void onUpgrade(SQLiteDatabase sqLiteDatabase);
	}
}
