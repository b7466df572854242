package com.belvilor.android.framework.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

	/**
	 * Screen size in pixels, as it was when setDisplay ran (at launch, in portrait).
	 */
	public static int WIDTH;
	public static int HEIGHT;

	public static void setDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
	}

	public static int dip2px(Context context, float dipValue) {
		return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
