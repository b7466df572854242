/*
 * Reacts to two system broadcasts. After boot it calls Settings.registFlush and
 * Settings.registPrepDownloadAlarm. On a connectivity change it starts DownloadService when the
 * current network is Wi-Fi and stops it otherwise. Before starting the service it flushes queued
 * analytics events, so events gathered offline go out once Wi-Fi returns.
 */
package com.belvilor.android.vertical_ttfc.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_ttfc.AnalyticsInfo;
import com.belvilor.android.vertical_ttfc.config.Settings;

/**
 * 网络变化
 */
public class ChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.d("---------------ChangeReceiver.action: " + action);
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			Settings.registFlush(context, true);
			Settings.registPrepDownloadAlarm(context, true);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			changeNet(context);
		}
	}
	
	private void flushEvent(Context context) {
		// The receiver can run without any BaseActivity having been created, so client info is
		// filled in here when it is still null before flushing.
		if (Analytics.getInstance().getClientInfo() == null) {
			Analytics.getInstance().setClientInfo(new AnalyticsInfo(context));
		}
		Analytics.getInstance().flush();
	}

	private void changeNet(Context context) {
		int netType = NetworkUtil.getNetType();
		// Every network type other than Wi-Fi stops the service. Calling stopService on a service
		// that is not running has no effect.
		if (netType == ConnectivityManager.TYPE_WIFI) {
			flushEvent(context);
			Intent intent = new Intent(context, DownloadService.class);
			context.startService(intent);
		} else {
			Intent intent = new Intent(context, DownloadService.class);
			context.stopService(intent);
		}
	}
}
