/*
 * Wraps EventTable as the analytics event store. getAllEvents records the largest stored timestamp
 * and returns the events at or below it. clearAllEvents then deletes only up to that recorded
 * bound, so events inserted between the read and the clear survive. The two calls must come in
 * that order.
 */
package com.belvilor.android.framework.analytics;

import com.belvilor.android.framework.domain.tables.EventTable;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventCache {

	protected long currentMaxTimestamp;
	
	ExecutorService executorService;
	
	public EventCache() {
		executorService = Executors.newSingleThreadExecutor();
	}
	
	public void insertEvent(Event event) {
		EventTable.getInstance().insert(event.time, event.toString());
	}

	public List<String> getAllEvents() {
		currentMaxTimestamp = EventTable.getInstance().getMaxEventTimestamp();
		return EventTable.getInstance().getAllEventsFromMaxTimestamp(currentMaxTimestamp);
	}

	public void clearAllEvents() {
		// A bound of 0 deletes nothing. The field is reset afterwards either way, so a second
		// clear without a new read removes no rows.
		if(currentMaxTimestamp > 0){
			EventTable.getInstance().deleteAllEventsFromMaxTimestamp(currentMaxTimestamp);
		}
		currentMaxTimestamp = 0;
	}

	/**
	 * Deletes the events up to and including event, an entry of getAllEvents ("...,id:N"), so the
	 * entries read after it stay.
	 */
	public void clearEventsTo(String event) {
		// The id after the last colon is parsed, so an entry "...,id:42" deletes rows 1 through
		// 42.
		EventTable.getInstance().deleteEventsToId(Long.parseLong(event.substring(event.lastIndexOf(':') + 1)));
		currentMaxTimestamp = 0;
	}
}
