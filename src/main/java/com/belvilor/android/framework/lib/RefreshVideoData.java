package com.belvilor.android.framework.lib;

import android.content.Context;

import com.belvilor.android.framework.domain.entity.Video;

import java.util.List;

/**
 * 用于页面Video的刷新
 *
 */
public class RefreshVideoData {

	/**
	 * 目前始终返回 true
	 * 
	 * @param context
	 * @param videos
	 * @return
	 */
	public static boolean refreshStatus(Context context ,List<Video> videos) {
		// The arguments are never read, so the result is true for any input, including a null or
		// empty list.
		return true;
	}

}
