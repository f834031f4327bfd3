/*
 * Mutable connection counters and a last-activity time in epoch milliseconds, set at creation, for
 * one owning StreamBuffer.
 */
package com.drarara.streambuffer;

public final class ConnectionStats{
	long totalBytes;
	long lastActivity;
	int pendingCount;
	int failedCount;
	int retryCount;

	final StreamBuffer owner;
	
	protected ConnectionStats(StreamBuffer owner) {
		this.owner = owner;
		this.lastActivity = System.currentTimeMillis();
	}
	}
