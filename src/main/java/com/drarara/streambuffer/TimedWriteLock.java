/*
 * Write lock for a StreamBuffer that records in the buffer's createdTime when lockInterruptibly
 * succeeds and resets it to 0 on unlock. It logs waits longer than 100 ms. Other ways of taking
 * the lock are inherited and do not set createdTime.
 */
package com.drarara.streambuffer;

import java.util.concurrent.locks.ReentrantReadWriteLock;

final class TimedWriteLock extends ReentrantReadWriteLock.WriteLock {

	final StreamBuffer buffer;

	TimedWriteLock(final StreamBuffer buffer, final ReentrantReadWriteLock lock) {
		super(lock);
		this.buffer = buffer;
	}

	@Override
	public final void lockInterruptibly() throws InterruptedException {
		final long start = System.currentTimeMillis();
		super.lockInterruptibly();
		final long performance = System.currentTimeMillis();

		// createdTime holds the acquisition time while the lock is held and 0 otherwise.
		this.buffer.createdTime = performance;

		// Example: starting at 1000 ms and acquiring at 1150 ms is a 150 ms wait, so it is logged
		// as severe.
		if (performance - start > 100) {
			StreamBuffer.log.severe("aquiring write lock took " + (performance - start) + " ms!");
		}
	}

	@Override
	public final void unlock() {
		super.unlock();
		this.buffer.createdTime = 0;
	}


}
