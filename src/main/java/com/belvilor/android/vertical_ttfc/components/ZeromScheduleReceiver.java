/*
 * Reminds the user, when not on Wi-Fi, about prepared zero-traffic videos not yet watched. A
 * power-connected broadcast only re-registers the tip through Settings; any other action runs
 * schedule. schedule fires at most once per key hour (8, 12 or 18) using per-hour flags in
 * Preferences, then posts a notification that opens the 0M tab.
 */
package com.belvilor.android.vertical_ttfc.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.WaquApplication;
import com.belvilor.android.vertical_ttfc.config.Settings;
import com.belvilor.android.vertical_ttfc.ui.activities.LaunchActivity;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;

import io.vov.vitamio.utils.StringUtils;

import java.util.Calendar;
import java.util.List;

public class ZeromScheduleReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Expects a non-null action; every action other than power connected is treated as a
		// schedule check.
		if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
			Settings.registZeromTip(context);
		} else {
			schedule(context);
		}
	}

	private void schedule(Context context) {
		// Skips on Wi-Fi.
		if(NetworkUtil.getNetType() == ConnectivityManager.TYPE_WIFI) {
			return;
		}
		int currHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		//不在关键时间内
		if (currHour != 8 && currHour != 12 && currHour != 18) {
			return;
		}
		//已提示过就不再提示
		int isTip = Integer.parseInt(Preferences.getInstance().getDefault(currHour + "", "0"));
		if (isTip > 0) {
			return;
		}
		// With no unscanned prepared videos no flag is saved, so a later broadcast in the same
		// hour can still notify.
		List<Video> list = PrepDownloadVideoTable.getInstance().getDownloadUnScanedList();
		if (CommonUtil.isEmpty(list)) {
			return;
		}
		//提示用户观看推荐的0流量视频
		showNotification(list);
		Preferences.getInstance().save(currHour + "", "1");
		//清除其他时间点的标志
		switch (currHour) {
		case 8:
			Preferences.getInstance().delete("12");
			Preferences.getInstance().delete("18");
			break;
		case 12:
			Preferences.getInstance().delete("8");
			Preferences.getInstance().delete("18");
			break;
		default:
			Preferences.getInstance().delete("8");
			Preferences.getInstance().delete("12");
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void showNotification(List<Video> list) {
		String title = "你有" + list.size() + "个0流量视频未观看";
		// 状态栏的提示
		Notification notification = new Notification(R.drawable.app_icon, title, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS; // 使用默认的声音和灯光
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent();
		intent.setClass(WaquApplication.getInstance(), LaunchActivity.class);
		// Opening the notification starts LaunchActivity on the 0M tab.
		intent.putExtra("poll_show_tab_index", MainActivity.TAB_0M);
		// FLAG_UPDATE_CURRENT replaces the extras of any existing pending intent with request code
		// 0.
		PendingIntent pi = PendingIntent.getActivity(WaquApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long totalDuration = 0L;
		// Sums the durations of all listed videos for the text, formatted by generateTime.
		for(Video v : list) {
			totalDuration += v.duration;
		}
		notification.setLatestEventInfo(WaquApplication.getInstance(), title,"可以不费流量看" + StringUtils.generateTime(totalDuration) + ",快来看吧~", pi);
		NotificationManager notificationManager = (NotificationManager) WaquApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// The icon resource id doubles as the notification id, so each new reminder replaces the
		// previous one.
		notificationManager.notify(R.drawable.app_icon, notification);
	}
}
