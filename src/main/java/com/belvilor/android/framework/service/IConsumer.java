package com.belvilor.android.framework.service;

/**
 * Both callbacks run on the Handler set on the DataRequest.
 */
public interface IConsumer<Result> {
	/**
	 *数据返回成功的回调  子类实现
	 * @param result
	 */
	public void onResponse(Result result);
	/**
	 * 数据返回失败的回调 子类实现
	 * @param message
	 * @param throwable
	 */
	public void onError(String message, Throwable throwable);
}
