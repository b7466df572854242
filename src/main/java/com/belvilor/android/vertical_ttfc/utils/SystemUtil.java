package com.belvilor.android.vertical_ttfc.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvilor.android.framework.utils.FileHelper;

import java.io.File;

public class SystemUtil {

	/**
	 * 调起系统安装界面安装指定路径的apk
	 */
	public static void installApk(Context context, String path) {
		File apk = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), FileHelper.getMIMEType(apk));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
