/*
 * Small static helpers: null-safe emptiness, toasts, and three whole-string format checks based on
 * patterns.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.Collection;
import java.util.regex.Pattern;

public class CommonUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// QQ号：5到11位数字，不以0开头
	private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");
	// 手机号：1开头11位；固话：区号0开头3-4位，可带"-"，号码7-8位
	private static final Pattern TEL = Pattern.compile("^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$");

	public static boolean isEmpty(Collection<?> collection) {
		// Null counts as empty.
		return collection == null || collection.isEmpty();
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static boolean isEmail(String str) {
		// Each check uses matches, so the whole string must fit the pattern; a null string throws.
		return EMAIL.matcher(str).matches();
	}

	public static boolean isQQ(String str) {
		return QQ.matcher(str).matches();
	}

	public static boolean isTel(String str) {
		// "13812345678" matches as a mobile number, and "010-12345678" matches as a landline.
		return TEL.matcher(str).matches();
	}
}
