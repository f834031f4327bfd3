/*
 * One-shot gate: waitForOthers blocks until wakeAll has run once, and since woken is never
 * cleared, every later wait returns at once.
 */
package com.drarara.streamingClient;

import com.drarara.streamUtils.SyncRequest;

final class BlockingRequest extends SyncRequest {

	private boolean woken;

	public BlockingRequest() {
	}

	@Override
	public final long waitForOthers(long timeoutMs) {
		synchronized (this) {
			try {
				// woken keeps a wakeAll that came before this wait
				while (!woken) wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		}
		return 0;
	}

	public final void wakeAll() {
		synchronized (this) {
			woken = true;
			notifyAll();
		}
	}
}
