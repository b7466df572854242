package com.belvilor.android.framework.utils;

import android.util.Log;

import com.belvilor.android.framework.Config;

/**
 * 日志工具：Config.LOG_CLOSED 为 true 时不输出，标签为 Config.LOG_TAG
 */
public class LogUtil {

	public static void d(String msg) {
		if (!Config.LOG_CLOSED) {
			Log.d(Config.LOG_TAG, msg);
		}
	}

	public static void i(String msg) {
		if (!Config.LOG_CLOSED) {
			Log.i(Config.LOG_TAG, msg);
		}
	}

	public static void e(Throwable e) {
		if (!Config.LOG_CLOSED) {
			Log.e(Config.LOG_TAG, String.valueOf(e.getMessage()), e);
		}
	}
}
