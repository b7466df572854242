/*
 * Builds one analytics record, stamped with its creation time, and flattens it into comma-joined
 * key:value text.
 */
package com.belvilor.android.framework.analytics;

/**
 * 统计事件，存储为逗号分隔的 key:value 文本
 */
public class Event {

	public String type;

	public String[] args;

	/** 事件发生时间（毫秒） */
	public long time;

	public Event(String type, String... args) {
		this.type = type;
		this.args = args;
		// Stamped here, so ts is the construction time, not the time toString or a send runs.
		this.time = System.currentTimeMillis();
	}

	/**
	 * For example "type:fav,ts:1400000000000,wid:abc,favf:1"; the args are already "key:value".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("type:").append(type).append(",ts:").append(time);
		// args is null only when null is passed explicitly; the text then ends after ts.
		if (args != null) {
			for (String arg : args) {
				sb.append(',').append(arg);
			}
		}
		return sb.toString();
	}
}
