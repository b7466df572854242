/*
 * Installs itself as the process-wide default uncaught-exception handler. It records each crash's
 * stack trace as an analytics event, then passes the crash on to whichever handler was installed
 * before it.
 */
package com.belvilor.android.framework.log;

import android.content.Context;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.analytics.Event;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.URLEncoder;

/**
 * 程序崩溃时把异常堆栈作为统计事件反馈，再交给原来的处理者
 */
public class ForceCloseHandler implements UncaughtExceptionHandler {

	public static final String EVENT_CRASH = "crash";

	private static ForceCloseHandler instance;

	private UncaughtExceptionHandler defaultHandler;

	public static ForceCloseHandler getInstance() {
		if (instance == null) {
			instance = new ForceCloseHandler();
		}
		return instance;
	}

	private ForceCloseHandler() {
	}

	public void init(Context context) {
		// A second init must not take this handler as its own predecessor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Throwable is caught so that a failure while reporting can never stop the crash from
		// reaching the earlier handler.
		try {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			// The trace is URL-encoded: its ',' ';' and line breaks would split the stored event.
			// It is stored at once (not through the insert executor) so it survives the exit.
			Analytics.getInstance().getEventCache().insertEvent(
					new Event(EVENT_CRASH, "stack:" + URLEncoder.encode(sw.toString(), "UTF-8")));
			// flush runs while the process is still alive, before the earlier handler, which may
			// end it.
			Analytics.getInstance().flush();
		} catch (Throwable e) {
			LogUtil.e(e);
		} finally {
			if (defaultHandler != null) {
				// With no earlier handler, nothing further happens after the report.
				defaultHandler.uncaughtException(thread, ex);
			}
		}
	}
}
