/*
 * Start-up routine called from LaunchActivity's background task. It wipes cached media on first
 * run, records the display metrics, and then schedules three repeating alarms through AlarmSigner:
 * one broadcast for ACTION_ZEROM_TIP and two service alarms, for EventFlushService and
 * PrepDownloadQueueService. The register methods are public, so callers can reschedule with their
 * own isCompleted value.
 */
package com.belvilor.android.vertical_ttfc.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import com.belvilor.android.framework.polling.AlarmSigner;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_ttfc.components.EventFlushService;
import com.belvilor.android.vertical_ttfc.components.PrepDownloadQueueService;

public class Settings {

	public static void sysInit(Context context) {
		// Runs first, so the first-run directory wipe finishes before the display is recorded and
		// the alarms are scheduled.
		initData();

		ScreenUtil.setDisplay(context);
		
		//regiseter alarm receiver
		registZeromTip(context);
		
		//register flush record
		registFlush(context, false);
		
		//register prep_download queue
		registPrepDownloadAlarm(context, false);
	}

	
	private static void initData() {
		// The flag defaults to false. It is saved after the three deletes, so if start-up stops
		// partway through, the wipe runs again on the next start.
		if(!PrefsUtil.getBooleanPrefs(Constants.APP_INITED, false)){
			FileHelper.deleteDir(FileHelper.getImagesDir());
			FileHelper.deleteDir(FileHelper.getVideosDir());
			FileHelper.deleteDir(FileHelper.getFavsDir());
			PrefsUtil.saveBooleanPrefs(Constants.APP_INITED, true);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	private static void initStrictMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			.detectLeakedSqlLiteObjects()
			.detectLeakedClosableObjects()
			.penaltyLog()
			.penaltyDeath()
			.build());
		}      
	}

	public static void registFlush(Context context, boolean isCompleted) {
		// The first run is 3 minutes from now (3*60*1000 = 180000 ms), then it repeats every 5
		// minutes (300000 ms). isCompleted is passed to AlarmSigner unchanged.
		AlarmSigner.getInstance(context).setAlarmTimeForService(EventFlushService.class, isCompleted, System.currentTimeMillis() + 3 * 60 * 1000L, 5 * 60 * 1000L);
	}

	public static void registZeromTip(Context context) {
		// Fires first after 15 minutes and then every 15 minutes (900000 ms). The product is int
		// arithmetic, not long, but is well within int range.
		AlarmSigner.getInstance(context).setAlarmTimeForBroadcast(Constants.ACTION_ZEROM_TIP, System.currentTimeMillis() + 15 * 60 * 1000, 15 * 60 * 1000);
	}
	
	public static void registPrepDownloadAlarm(Context context, boolean isCompleted) {
		// The first run is one minute from now, then it repeats every 30 minutes (1800000 ms).
		AlarmSigner.getInstance(context).setAlarmTimeForService(PrepDownloadQueueService.class, isCompleted, System.currentTimeMillis() + 60 * 1000L, 30 * 60 * 1000L);
	}
}
