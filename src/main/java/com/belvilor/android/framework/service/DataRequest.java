/*
 * Describes one data request, built with chained setters and sent with submit. The request type
 * and URL together form the key under which DataService shares one producer between identical
 * requests. submit picks a callback Handler when none was set.
 */
package com.belvilor.android.framework.service;

import android.os.Handler;
import android.os.Looper;

import com.belvilor.android.framework.ServiceManager;

/**
 * 数据请求描述，成功获取数据后会通过Handler将数据传递给IConsumer消费
 */
public class DataRequest {
    private int requestType;
    //数据请求url
    private String requestUrl;
    //输出数据时通知的消费对象
    private IConsumer consumer;
    //消费对象运行的线程，如果没有设置，默认使用提交请求所在线程的Looper
    private Handler handler;

    private DataRequest(int requestType) {
        this.requestType = requestType;
    }

    /**
     * DataService accepts only ScanVideoProducer.TYPE or PrepDownloadProducer.TYPE.
     */
    public static DataRequest create(int requestType) {
        return new DataRequest(requestType);
    }

    public int getRequestType() {
        return requestType;
    }

    public DataRequest setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public DataRequest setConsumer(IConsumer consumer) {
        this.consumer = consumer;
        return this;
    }

    public IConsumer getConsumer() {
        return this.consumer;
    }

    public DataRequest setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public String getHashKey() {
        return requestType + "####" + requestUrl;
    }

    /**
     * 提交数据请求
     */
    public void submit() {
        if (handler == null) {
            // On the main thread the main Looper is used, and on another thread with a Looper that
            // Looper is used; a thread without a Looper cannot receive callbacks, so submit
            // throws.
            if (Looper.getMainLooper() != null && Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                handler = new Handler(Looper.getMainLooper());
            } else if (Looper.myLooper() != null) {
                handler = new Handler(Looper.myLooper());
            } else {
                throw new RuntimeException("DataRequest need a handler thread, please start looper first.");
            }
        }
        ServiceManager.getDataService().submit(this);
    }
}
