/*
 * Runs a producer's data-production job and delivers its outcome to the request's consumer on the
 * request's Handler. submit starts the FutureTask on DataService's pool, or, if the task has
 * already finished, delivers its stored result again. When production ends, output waits for the
 * result on a separate executor and posts either onResponse or onError. Each submit overwrites the
 * request field, and output reads that field when it runs.
 */
package com.belvilor.android.framework.service;

import android.os.Handler;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 生成数据、缓存类
 */
public abstract class BaseProduct<Result> implements IProducer {
    //数据请求对象
    protected DataRequest request;
    //缓存器
    protected ICacher cacher;
    /**
     * Replaced with a fresh task after a failure, so a later submit reruns production instead of
     * reporting the same error again.
     */
    private ProduceTask task = new ProduceTask(new ProduceCallable());
    //消费者调用线程池 保守型：单线程，空闲1秒后线程退出
    private final ExecutorService consumerExecutor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    @Override
    public void submit(DataRequest request) {
        this.request = request;
        DataService ds = ServiceManager.getDataService();
        // Resubmitting a task that is still pending or running adds no second run, because a
        // FutureTask runs its callable at most once.
        if (!task.isDone()) {
            ds.getThreadPool().submit(task);
        } else {
            output();
        }
    }

    /**
     * 返回数据至消费者
     */
    @SuppressWarnings("unchecked")
    private void output() {
        if (request.getConsumer() != null) {
            // task.get() cannot run on the producing thread: output is called inside call(),
            // before the task completes, so waiting there would never return. The consumer
            // executor does the waiting instead.
            consumerExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Result result = task.get();
                        callConsumer(request.getConsumer(), result, request.getHandler());
                    } catch (InterruptedException e) {
                        callConsumerError(request.getConsumer(), e.getMessage(), e, request.getHandler());
                    } catch (ExecutionException e) {
                        task = new ProduceTask(new ProduceCallable());
                        callConsumerError(request.getConsumer(), e.getMessage(), e.getCause(), request.getHandler());
                    } catch (CancellationException e) {
                        // A cancelled task reaches neither callback, so the consumer is not
                        // notified.
                        LogUtil.e(e);
                    }
                }
            });
        }
    }

    /**
     * 数据生成
     *
     * @param url
     * @return
     * @throws Exception
     */
    protected abstract Result produce(String url) throws Exception;


    /**
     * Only success unregisters the producer from DataService, so the next request with the same
     * key gets a new producer; after an error the producer stays registered with its fresh task.
     */
    @SuppressWarnings("unchecked")
    private void callConsumer(final IConsumer consumer, final Result result, Handler handler) {
        //产生方生产完数据后自动注销
        ServiceManager.getDataService().removeProducer(request.getHashKey());
        // Posting runs the callback on the thread that owns the request's Handler rather than on
        // the executor thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumer.onResponse(result);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void callConsumerError(final IConsumer consumer, final String message,
                                   final Throwable throwable, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumer.onError(message, throwable);
            }
        });
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    /**
     * 数据生成 任务 返回视频数据
     */
    private class ProduceCallable implements Callable<Result> {
        @Override
        public Result call() throws Exception {
            // output() runs whether produce returns or throws, so a failure reaches the
            // consumer's onError.
            try {
                return produce(request.getRequestUrl());
            } finally {
                output();
            }
        }
    }

    private class ProduceTask extends FutureTask<Result> {
        public ProduceTask(Callable<Result> callable) {
            super(callable);
        }
    }

}
