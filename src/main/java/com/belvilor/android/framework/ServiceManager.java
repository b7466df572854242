/*
 * Static registry holding one data, network, database and update service for the app, filled by
 * init and read through the getters. init must run first, and Application.init calls it after
 * Config.init; until then every getter returns null.
 */
package com.belvilor.android.framework;

import android.content.Context;

import com.belvilor.android.framework.domain.DatabaseManager;
import com.belvilor.android.framework.net.NetworkService;
import com.belvilor.android.framework.service.DataService;
import com.belvilor.android.framework.update.UpdateService;

public class ServiceManager {

	private static Context context;
	private static NetworkService networkService;
	private static DatabaseManager databaseManager;
	private static UpdateService updateService;
	private static DataService dataService;

	public static void init(Context context) {
		ServiceManager.context = context;
		ServiceManager.dataService = DataService.getInstance();
		ServiceManager.networkService = NetworkService.getInstance();
		ServiceManager.databaseManager = DatabaseManager.getInstance(context);
		// Unlike the other three, a new UpdateService is built on each init call instead of being
		// fetched from a shared instance.
		ServiceManager.updateService = new UpdateService();
	}

	public static DataService getDataService() {
		return dataService;
	}

	public static DatabaseManager getDatabaseManager() {
		return ServiceManager.databaseManager;
	}

	public static NetworkService getNetworkService() {
		return ServiceManager.networkService;
	}

	public static UpdateService getUpdateService() {
		return updateService;
	}
}
