/*
 * Reads and writes typed values in one private SharedPreferences file, loading it from the
 * Application on every call. The writes use commit, which stores the value before it returns, so a
 * get made right after sees it. Strings can be read from outside the class, but only saved from
 * within it.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvilor.android.framework.Application;

/**
 * PrefsUtil Config Save
 */
public class PrefsUtil {

	private static final String CONFIG_FILE_NAME = "waqu_prefs";

	private static void saveStringPrefs(String key, String value) {
		SharedPreferences pref = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit runs on the calling thread, so heavy use from the UI thread blocks it while
		// writing.
		editor.commit();
	}

	public static void saveLongPrefs(String key, long value) {
		SharedPreferences pref = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static long getLongPrefs(String key, long defaultValue) {
		SharedPreferences pref = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		// Reading a key stored under a different type throws ClassCastException, so each key must
		// keep one type across its save and get calls.
		return pref.getLong(key, defaultValue);
	}

	public static String getStringPrefs(String key, String defaultValue) {
		SharedPreferences pref = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, defaultValue);
	}

	public static void saveIntPrefs(String key, int value) {
		SharedPreferences pref = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getIntPrefs(String key, int defaultValue) {
		SharedPreferences pref = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getInt(key, defaultValue);
	}

	public static void saveBooleanPrefs(String key, boolean value) {
		SharedPreferences pref = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean getBooleanPrefs(String key, boolean defaultValue) {
		SharedPreferences pref = Application.getInstance().getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(key, defaultValue);
	}

}
