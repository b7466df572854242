package com.belvilor.android.vertical_ttfc.utils;

import android.content.Context;

import com.belvilor.android.framework.utils.ScreenUtil;

public class DisplayUtil {

	/**
	 * dip转px，四舍五入
	 */
	public static int dip2px(Context context, float dipValue) {
		return ScreenUtil.dip2px(context, dipValue);
	}
}
