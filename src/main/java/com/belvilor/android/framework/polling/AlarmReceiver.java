/*
 * Receives boot, scheduled-poll, connectivity and power broadcasts and decides whether to run the
 * configured poller now or record a missed poll for later. On boot it only schedules the repeating
 * poll alarm, first firing one interval from now. Other broadcasts can poll only between 09:00 and
 * 21:59 with a network; otherwise the time is saved under "push_flag_has", and a later
 * connectivity or power event inside that window, while connected, runs the poll and clears the
 * marker.
 */
package com.belvilor.android.framework.polling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.util.Date;

/**
 * 闹钟服务接收
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // 开机注册拉去服务推送命令
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // 设置拉去间隔
            AlarmSigner.getInstance(context).setAlarmTimeForBroadcast(
                    "com.belvilor.android.vertical.RA_ACTION", (System.currentTimeMillis() + Config.POLLING_INTERVAL), Config.POLLING_INTERVAL);
        } else {//开始拉去数据
            try {
                // The poller class is loaded by name from Config, so it needs a public no-argument
                // constructor and must extend AbstractPolling; any failure lands in the catch
                // below and skips the poll.
                AbstractPolling mPolling = (AbstractPolling) Class.forName(
                        Config.ALARM_POLLING_NAME).newInstance();
                //日出而作 ，日落而息
                Date date = new Date();
                // Both bounds are strict: at 08:30 the hour is 8 and the poll is deferred, at
                // 21:59 the hour is 21 and it runs, and at 22:00 it is deferred again.
                if (date.getHours() < 22 && date.getHours() > 8) {
                    // 定时拉取命令
                    if ("com.belvilor.android.vertical.RA_ACTION".equals(intent.getAction())) {
                        if (!NetworkUtil.isConnected(context)) {
                            Preferences.getInstance().save("push_flag_has",
                                    String.valueOf(date.getTime()));
                        } else {
                            mPolling.doPolling();
                        }

                    } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                            || intent.getAction().equals(
                            Intent.ACTION_POWER_CONNECTED)) { // 在有网络的情况下且有命令没拉取

                        if (NetworkUtil.isConnected(context) && !TextUtils.isEmpty(Preferences.getInstance().get(
                                "push_flag_has"))) {
                            mPolling.doPolling();
                            Preferences.getInstance().delete("push_flag_has");
                        }
                    }
                } else {
                    Preferences.getInstance().save("push_flag_has",
                            String.valueOf(date.getTime()));
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("handle alarm polling error...");
            }
        }
    }

}
