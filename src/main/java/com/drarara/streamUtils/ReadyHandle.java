/*
 * Per-device monitor that lets one thread block until another reports that a play id has been
 * buffered. Both methods synchronize on the handle, so markReady's notifyAll wakes awaitReady,
 * which then rechecks its condition.
 */
package com.drarara.streamUtils;

import com.drarara.logging.LogFormatter;

final class ReadyHandle {
	protected long bufferedPlayId;
	
	public ReadyHandle() {
		this(0);
	}
	
	public ReadyHandle(long bufferedPlayId) {
		this.bufferedPlayId = bufferedPlayId;
	}

	public final synchronized void awaitReady(long playId) {
		long t0 = System.currentTimeMillis();
		// wait until the receiver has buffered the given play id or the timeout is reached
		while (System.currentTimeMillis() - t0 < SyncRequest.MAX_WAIT_MS
				&& (bufferedPlayId < playId)) {
			try {
				// Wakes every 500 ms even without notification, so the deadline is checked
				// regularly.
				this.wait(500);
			} catch (InterruptedException e) {
				LogFormatter.logSevere(SyncRequest.logger, e, 
						"interrupted while waiting for synced " +
						"receiver to have buffered enough");
			}
		}
		// A timeout is only logged; the caller proceeds either way.
		if (System.currentTimeMillis() - t0 >= SyncRequest.MAX_WAIT_MS) {
			SyncRequest.logger.severe("SyncRequest Timeout!");
		}
	}

	protected final synchronized void markReady(long playId) {
		this.bufferedPlayId = playId;
		this.notifyAll();
	}
}
