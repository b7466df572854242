package com.belvilor.android.framework.service;

/**
 * 数据生产者
 */
public interface IProducer {
    //取消生产者
    public boolean cancel(boolean mayInterruptIfRunning);
    //有数据请求
    void submit(DataRequest request);
}
