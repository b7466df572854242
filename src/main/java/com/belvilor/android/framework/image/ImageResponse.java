package com.belvilor.android.framework.image;

import android.graphics.Bitmap;

/**
 * ImageFetcher.syncLoadImage 的回调，在调用线程执行
 */
public interface ImageResponse {

	/**
	 * @param bitmap null when the image could not be loaded
	 */
	void onResponse(String url, Bitmap bitmap);
}
