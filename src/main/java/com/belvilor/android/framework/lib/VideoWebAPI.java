/*
 * Provides one shared instance, created on the first getInstance call under the class lock.
 */
package com.belvilor.android.framework.lib;

import android.content.Context;

/**
 * Only the first caller's context is kept.
 */
public class VideoWebAPI {

	private static VideoWebAPI instance;

	private Context mContext;

	private VideoWebAPI(Context context) {
		// Kept as passed, not converted to an application context.
		this.mContext = context;
	}

	public static synchronized VideoWebAPI getInstance(Context context) {
		if (instance == null) {
			instance = new VideoWebAPI(context);
		}
		return instance;
	}
}
