/*
 * Builds one comma-separated string of key:value pairs describing the device and app: a timestamp,
 * model, SDK level, network operator, screen size, device ID, and the partner and package IDs from
 * Config. The MAC address, app name and app version come from the abstract hooks that subclasses
 * supply. getClientInfo renders the builder returned by getClientInfoBuilder, and that builder is
 * protected, so subclasses can append fields of their own first.
 */
package com.belvilor.android.framework.analytics;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.belvilor.android.framework.Config;

public abstract class AbstractClientInfo {
	protected Context context;

	public AbstractClientInfo(Context context) {
		this.context = context;
	}

	protected StringBuilder getClientInfoBuilder() {
		StringBuilder sb = new StringBuilder();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Pairs are appended in this fixed order, each after the first prefixed by a comma.
		sb.append("ts:").append(System.currentTimeMillis());
		sb.append(",mac:").append(getMacAddress());
		sb.append(",pt:").append(Build.MODEL);
		sb.append(",ps:").append(Build.VERSION.SDK_INT);
		sb.append(",op:").append(tm.getNetworkOperator());
		// If reading the display metrics throws, the dm key keeps an empty value and the rest of
		// the string is still built.
		try {
			sb.append(",dm:");
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			sb.append(dm.widthPixels).append("x").append(dm.heightPixels);
		} catch (Exception e) {

		}

		sb.append(",did:").append(tm.getDeviceId());
		sb.append(",app:").append(getAppName());
		sb.append(",appv:").append(getAppVersion());
		sb.append(",pid:").append(Config.PARTNER_ID);
		sb.append(",pkg:").append(Config.PACKAGE_ID);

		return sb;
	}

	public String getClientInfo() {
		return getClientInfoBuilder().toString();
	}

	protected abstract String getMacAddress();

	protected abstract String getAppName();

	protected abstract String getAppVersion();
}
