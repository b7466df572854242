package com.belvilor.android.framework.lib;

/**
 * 异步请求回调，在主线程执行
 */
public interface RequestListener {

	/**
	 * @param status HTTP状态码，请求失败（无响应）时为 -1
	 * @param result 响应内容，无内容时为 null
	 */
	void onComplete(int status, String result);
}
