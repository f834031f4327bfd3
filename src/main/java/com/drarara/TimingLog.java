/*
 * Records messages with the wall-clock time each was added, and renders them as lines of per-step
 * and cumulative gaps in milliseconds.
 */
package com.drarara;

import java.util.ArrayList;
import java.util.List;

public final class TimingLog {
	
	/**
	 * messages and timestamps are parallel lists. addMessage is their only writer and appends to
	 * both, so index i in one always pairs with index i in the other.
	 */
	private List<String> messages = new ArrayList<String>();
	private List<Long> timestamps = new ArrayList<Long>();

	public TimingLog(final String startMessage) {
		if (startMessage != null) {
			addMessage(startMessage);
		}
	}
	
	public final void addMessage(final String message) {
		messages.add(message);
		timestamps.add(System.currentTimeMillis());
	}
	
	public final String report() {
		if (timestamps.isEmpty()) {
			return "";
		} else {
			final long startTime = timestamps.get(0);
			int idx = 0;
			long lastTimestamp = startTime;
			final StringBuilder sb = new StringBuilder();
			for (final String msg : messages) {
				long tstamp = timestamps.get(idx);
				// Each line shows the gap since the previous entry, then the total since the
				// first. Entries added at 1000, 1250 and 1400 ms print 0/0, 250/250 and 150/400.
				sb.append(msg).append(":\t").append(tstamp - lastTimestamp).append("\t|total: ").append(tstamp - startTime).append("\n");
				lastTimestamp = tstamp;
				idx++;
			}
			return sb.toString();
		}
	}

}
