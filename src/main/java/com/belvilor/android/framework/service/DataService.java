/*
 * Process-wide registry that maps each request key to its producer and runs production on a fixed
 * pool of five threads. submit reuses the producer already registered for a key, so identical
 * requests made while one is in flight share a single task; otherwise it creates a producer by
 * request type. Producers leave the map on success or on cancellation.
 */
package com.belvilor.android.framework.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据服务
 */
public class DataService {
    private static DataService instance;
    private final Map<String, IProducer> producers;
    private ExecutorService threadPool;
    private DataService() {
        // Producers remove themselves on their consumer thread, so the map is synchronized.
        producers = Collections.synchronizedMap(new HashMap<String, IProducer>(2));
        threadPool = Executors.newFixedThreadPool(5);
    }
    /**
     * 获取DataService实例，单例模式
     */
    public static synchronized DataService getInstance(){
        if (instance == null) {
            instance = new DataService();
        }
        return instance;
    }
    /**
     * 从缓存生成器Hash表中移除缓存生成器
     **/
    public void removeProducer(String hashkey) {
        producers.remove(hashkey);
    }

    /**
     * 取消数据分发
     */
    public boolean cancelProduce(DataRequest request) {
        // The producer is unregistered, so the next request with the same key starts afresh.
        IProducer producer = producers.remove(request.getHashKey());
        if (producer != null) {
            // Returns false when the task has already finished or been cancelled, matching
            // FutureTask.cancel.
            return producer.cancel(true);
        }
        return false;
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public void submit(DataRequest request) {
        IProducer producer = producers.get(request.getHashKey());
        if (producer != null) {
            producer.submit(request);
        } else {
            switch (request.getRequestType()) {
                case ScanVideoProducer.TYPE:
                    producer = new ScanVideoProducer();
                    break;
                case PrepDownloadProducer.TYPE:
                    producer = new PrepDownloadProducer();
                    break;
                default:
                    // Any type other than the two producer TYPE constants fails here with an empty
                    // message.
                    throw new IllegalArgumentException("");
            }
            // Registered before submit, so a second request with the same key that arrives
            // meanwhile finds this producer.
            producers.put(request.getHashKey(), producer);
            producer.submit(request);
        }
    }
}
