/*
 * Base for each table singleton: the constructor opens the database named by getDatabaseName
 * through ServiceManager, assigns db, then calls createTable, which runs before subclass instance
 * fields are initialised.
 */
package com.belvilor.android.framework.domain.tables;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.domain.Database;

public abstract class Table {

	protected Database db;
	
	public Table() {
		db = ServiceManager.getDatabaseManager().openDatabase(getDatabaseName());
		createTable();
	}
	
	public String getDatabaseName() {
		return Config.DEFAULT_DATABASE;
	}
	
	public Database getDatabase() {
		return db;
	}

	/**
	 * 创建数据表
	 */
	public abstract void createTable();
}
