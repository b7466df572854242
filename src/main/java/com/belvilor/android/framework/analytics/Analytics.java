/*
 * Queues analytics events and sends them in batches. event hands each insert to a single-thread
 * executor that writes to the EventCache. A HandlerThread runs the sending: a MSG_FLUSH or
 * MSG_TIMEOUT message reschedules MSG_TIMEOUT five minutes ahead and then calls sendEvents. The
 * periodic cycle starts only once flush has been called, and setClientInfo must be called before
 * that, because sendEvents reads clientInfo.
 */
package com.belvilor.android.framework.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belvilor.android.framework.utils.LogUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Analytics {
	private static final int MSG_FLUSH = 0;
	private static final int MSG_TIMEOUT = 1;

	/* 间隔5分钟发送一次流量统计 */
	private static int TIME_TO_FLUSH = 5 * 60 * 1000;// 5分钟

	private static int MAX_EVENTS_TO_SEND = 500;

	private static char EVENT_SEPARATOR = ';';

	private static Analytics instance;

	public static Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}
		return instance;
	}

	private ExecutorService insertExecutor;

	private AbstractClientInfo clientInfo;

	private EventCache eventCache;

	private Handler senderHandler;

	private EventSender eventSender;

	protected Analytics() {
		insertExecutor = Executors.newSingleThreadExecutor();
		eventCache = new EventCache();
		eventSender = new EventSender();
		HandlerThread handlerThread = new HandlerThread("_waqu_analytics");
		handlerThread.start();
		senderHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case MSG_FLUSH:
						// There is no break here: MSG_FLUSH cancels the pending periodic message
						// and falls through, so a manual flush restarts the five-minute timer
						// rather than adding a second one.
						removeMessages(MSG_TIMEOUT);
					case MSG_TIMEOUT:
						// The next cycle is scheduled before sending, so the cycle keeps running
						// even when sendEvents throws; the catch below only logs the exception.
						senderHandler.sendEmptyMessageDelayed(MSG_TIMEOUT,
								TIME_TO_FLUSH);
						sendEvents();
						break;
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		};
	}

	public AbstractClientInfo getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(AbstractClientInfo clientInfo) {
		this.clientInfo = clientInfo;
	}

	public EventCache getEventCache() {
		return eventCache;
	}

	public void setEventCache(EventCache eventCache) {
		this.eventCache = eventCache;
	}

	public EventSender getEventSender() {
		return eventSender;
	}

	public void setEventSender(EventSender eventSender) {
		this.eventSender = eventSender;
	}

	/**
	 * Inserts run one at a time off the caller's thread, so events are stored in the order event
	 * was called.
	 */
	public void event(final String type, final String ... args){
		insertExecutor.submit(new Runnable() {
			@Override
			public void run() {
				Event event = new Event(type, args);
				eventCache.insertEvent(event);
			}
		});
	}
	
	public void flush() {
		senderHandler.sendEmptyMessage(MSG_FLUSH);
	}

	protected void sendEvents() {
		// Besides returning the cached entries, this call also records the timestamp bound that
		// clearAllEvents uses later.
		List<String> events = eventCache.getAllEvents();
		if (events.size() == 0) {
			return;
		}
		StringBuilder eventSb = new StringBuilder(events.get(0));
		// Only the first 500 entries go into one request. For example, with 620 cached, entries 0
		// to 499 are sent and the other 120 stay for a later cycle.
		int len = Math.min(events.size(), MAX_EVENTS_TO_SEND);
		for (int i = 1; i < len; i++) {
			eventSb.append(EVENT_SEPARATOR).append(events.get(i));
		}

		// Nothing is deleted unless send returns true, so a failed batch is sent again on a later
		// cycle.
		if(eventSender.send(clientInfo.getClientInfo(), eventSb.toString())){
			//发送完了之后清除已发送的event：全部发出时截至最大时间戳，否则截至最后发出的一条
			if (len < events.size()) {
				// The last entry sent ends in ",id:N", and every row whose id is at most N is
				// removed.
				eventCache.clearEventsTo(events.get(len - 1));
			} else {
				eventCache.clearAllEvents();
			}
		}
	}
}
