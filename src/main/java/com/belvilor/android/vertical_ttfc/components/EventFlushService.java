/*
 * Short-lived service that, on each start, records an "nws" analytics event, flushes queued events
 * when the device is connected, and then stops itself. If no other component has set client info,
 * this service sets it before flushing.
 */
package com.belvilor.android.vertical_ttfc.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_ttfc.AnalyticsInfo;

/**
 * 数据上报Service
 */
public class EventFlushService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("--------EventFlushService.onCreate");
    }

    private void flushEvent() {
        if (Analytics.getInstance().getClientInfo() == null) {
            Analytics.getInstance().setClientInfo(new AnalyticsInfo(this));
        }
        Analytics.getInstance().flush();
    }
    
    private void addEvent() {
    	Analytics.getInstance().event("nws");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The event is added before the connectivity check, so it is recorded whether or not a
        // flush happens on this start.
        addEvent();
        if (NetworkUtil.isConnected(this)) {
        	flushEvent();
        }
        stopService();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopService() {
        stopSelf();
    }
}
