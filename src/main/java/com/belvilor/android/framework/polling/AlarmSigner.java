/*
 * Registers repeating wake-up alarms with the system AlarmManager that either send a broadcast or
 * start a service.
 */
package com.belvilor.android.framework.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.utils.LogUtil;

/**
 * 注册重复闹钟：定时发广播或启动服务
 */
public class AlarmSigner {

	private Context context;

	private AlarmManager alarmManager;

	/**
	 * Holds no state of its own, so each call gives a signer bound to the caller's application.
	 */
	public static AlarmSigner getInstance(Context context) {
		return new AlarmSigner(context.getApplicationContext());
	}

	private AlarmSigner(Context context) {
		this.context = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Sends a broadcast with this action at firstAt and then every interval ms. Setting it again
	 * replaces the earlier alarm for the same action.
	 */
	public void setAlarmTimeForBroadcast(String action, long firstAt, long interval) {
		// Request code 0 and an action-only Intent mean one PendingIntent per action, and
		// FLAG_UPDATE_CURRENT reuses it.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(action),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP takes firstAt as wall-clock milliseconds and wakes the device. firstAt = now
		// + 60000 with interval 3600000 fires after a minute, then hourly.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstAt, interval, pi);
		LogUtil.d("alarm set for broadcast: " + action);
	}

	/**
	 * Starts the service at firstAt and then every interval ms. Unless isCompleted (boot
	 * completed, when no alarm survives), an alarm already set for the service is kept as it is.
	 */
	public void setAlarmTimeForService(Class<?> cls, boolean isCompleted, long firstAt, long interval) {
		Intent intent = new Intent(context, cls);
		// FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when there is
		// none, so this check creates nothing.
		if (!isCompleted && PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_NO_CREATE) != null) {
			return;
		}
		PendingIntent pi = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Registering the same PendingIntent again replaces its earlier alarm instead of adding a
		// second one.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstAt, interval, pi);
		LogUtil.d("alarm set for service: " + cls.getName());
	}
}
