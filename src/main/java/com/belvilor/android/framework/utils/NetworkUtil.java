/*
 * Queries connectivity through one lazily created ConnectivityManager that all methods share.
 * isConnected gets the manager from the caller's context, while the others use the Application.
 * Whichever method runs first creates the manager. It also opens the system settings screen.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.belvilor.android.framework.Application;

/**
 * NetworkUtil
 */
public class NetworkUtil {
	private static ConnectivityManager sConnectivityManager;

	public static boolean isConnected(Context context) {
		if (sConnectivityManager == null) {
			sConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		NetworkInfo network = sConnectivityManager.getActiveNetworkInfo();
		// A network that is still connecting already counts as connected.
		return network != null && (network.isConnected() || network.getState() == NetworkInfo.State.CONNECTING);
	}

	/**
	 * 判断当前网络状态类型
	 * @return -1为无网络，0为移动网络，1为WiFi
	 */
	public static int getNetType() {
		int netType = -1;

		if (sConnectivityManager == null) {
			sConnectivityManager = (ConnectivityManager) Application.getInstance().getSystemService(
					Context.CONNECTIVITY_SERVICE);
		}

		NetworkInfo activeNetInfo = sConnectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			// The result is the platform's type constant, so 0 means mobile, 1 means Wi-Fi and any
			// other active type passes through as is.
			netType = activeNetInfo.getType();
		}

		return netType;
	}

	/**
	 * 判断当前网络状态
	 * @return WIFI名字或者运营商类型
	 */
	public static String getNetMode() {
		String netMode = "none";

		if (sConnectivityManager == null) {
			sConnectivityManager = (ConnectivityManager) Application.getInstance().getSystemService(
					Context.CONNECTIVITY_SERVICE);
		}

		NetworkInfo activeNetInfo = sConnectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			int netType = activeNetInfo.getType();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				// Wi-Fi gives the type name, mobile gives the extra info string, and any other
				// type leaves "none".
				netMode = activeNetInfo.getTypeName();
			} else if (netType == ConnectivityManager.TYPE_MOBILE) {
				netMode = activeNetInfo.getExtraInfo();
			}

		}

		return netMode;

	}

	/**
	 * 跳转到设置界面
	 * @param context 用于启动设置界面的Context
	 */
	@Deprecated
	public static void setNetWork(Context context) {
		// Devices older than Ice Cream Sandwich open the wireless settings page, and newer ones
		// open the main settings page.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		} else {
			context.startActivity(new Intent(Settings.ACTION_SETTINGS));
		}
	}
}
