/*
 * Holds no state or logic; every behaviour comes from the subclass's three methods.
 */
package com.belvilor.android.framework.polling;

/**
 * 轮询基类，AlarmReceiver 按 Config.ALARM_POLLING_NAME 反射创建，子类需有公共无参构造
 */
public abstract class AbstractPolling {

	protected abstract boolean checkAndInitialize();

	public abstract Object getData(Object... params);

	public abstract Object doPolling();
}
