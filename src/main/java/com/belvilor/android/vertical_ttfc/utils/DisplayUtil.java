package com.belvilor.android.vertical_ttfc.utils;

import android.content.Context;

public class DisplayUtil {

	/**
	 * dip转px，四舍五入
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
