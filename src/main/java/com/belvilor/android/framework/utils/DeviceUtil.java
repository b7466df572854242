/*
 * Returns device identifiers: the telephony device id, the subscriber id and the Wi-Fi MAC
 * address. Each getter reads Preferences first and asks the system service only when nothing is
 * stored there, then saves any non-empty result so later calls skip the system query.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.domain.tables.Preferences;

/**
 * DeviceUtil
 */
public class DeviceUtil {

	/**
	 * getDeviceId from preference or phone
	 */
	public static String getDeviceId() {
		String deviceId = Preferences.getInstance().get("deviceId");
		if (StringUtil.isNull(deviceId)) {
			try {
				TelephonyManager mTelephonyMgr = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = mTelephonyMgr.getDeviceId();
				if (!StringUtil.isNull(deviceId)) {
					Preferences.getInstance().save("deviceId", deviceId);
				}
			} catch (Exception e) {
				// On failure an empty string is returned and nothing is saved, so the next call
				// queries the phone again.
				LogUtil.e(e);
				deviceId = "";
			}
		}
		return deviceId;
	}

	/**
	 * getImsi from preference or phone
	 */
	public static String getImsi() {
		String imsi = Preferences.getInstance().get("imsi");
		if (StringUtil.isNull(imsi)) {
			try {
				TelephonyManager mTelephonyMgr = (TelephonyManager) Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				imsi = mTelephonyMgr.getSubscriberId();
				if (!StringUtil.isNull(imsi)) {
					Preferences.getInstance().save("imsi", imsi);
				}
			} catch (Exception e) {
				LogUtil.e(e);
				imsi = "";
			}
		}
		return imsi;
	}

	/**
	 * get Mac Address from preference or phone
	 */
	public static String getMacAddress() {
		String macAddress = Preferences.getInstance().get("mac");
		if (StringUtil.isNull(macAddress)) {
			try {
				WifiManager wifi = (WifiManager) Application.getInstance().getSystemService(Context.WIFI_SERVICE);
				macAddress = wifi.getConnectionInfo().getMacAddress();
				if (!StringUtil.isNull(macAddress)) {
					// Colons are stripped before saving, so the stored and returned value is the
					// bare hex digits.
					macAddress = macAddress.replaceAll(":", "");
					Preferences.getInstance().save("mac", macAddress);
				} else {
					// "temp" is returned but never saved, so a later call retries the Wi-Fi
					// lookup.
					macAddress = "temp";//set temp, try one more time
				}
			} catch (Exception e) {
				LogUtil.e(e);
				macAddress = "temp";
			}
		}
		return macAddress;
	}

}
