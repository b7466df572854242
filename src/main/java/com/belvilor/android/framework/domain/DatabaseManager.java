/*
 * Process-wide singleton that hands out one Database per name. Each Database is created on first
 * request with the context from the first getInstance call and reused after that.
 */
package com.belvilor.android.framework.domain;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {

	private static DatabaseManager instance;
	private Context context;
	private Map<String, Database> dbCache;

	/**
	 * Only the first call's context is kept; later calls ignore their argument.
	 */
	public synchronized static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	private DatabaseManager(Context context) {
		this.context = context;
		this.dbCache = new HashMap<String, Database>();
	}

	public Database openDatabase(String databaseName) {
		Database db;
		// Asking again for the same name returns the very same cached instance.
		if (dbCache.containsKey(databaseName)) {
			db = dbCache.get(databaseName);
		} else {
			db = new Database(context, databaseName);
			dbCache.put(databaseName, db);
		}
		return db;
	}


}
