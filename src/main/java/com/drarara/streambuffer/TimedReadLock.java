package com.drarara.streambuffer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Read lock that logs a severe message when lock() or tryLock with a timeout waits more than 100
 * ms. Locking behavior and results are unchanged.
 */
final class TimedReadLock extends ReentrantReadWriteLock.ReadLock {
	final StreamBuffer outer;
	
	TimedReadLock(StreamBuffer owner, ReentrantReadWriteLock lock) {
		super(lock);
		this.outer = owner;
	}
	
	@Override
	public final void lock() {
		long start = System.currentTimeMillis();
		super.lock();
		long end = System.currentTimeMillis();
		// Time spent waiting counts as well as time spent holding, so the measured gap is the full
		// blocking time of super.lock.
		if (end - start > 100) {
			StreamBuffer.log.severe("aquiring read lock took "
				+ (end - start) +" ms!");
		}
	}

	@Override
	public final boolean tryLock(long time, TimeUnit unit)
			throws InterruptedException {
		long start = System.currentTimeMillis();
		// The warning fires even when the attempt times out; the result is returned unchanged.
		boolean result = super.tryLock(time, unit);
		long end = System.currentTimeMillis();
			
		if (end - start > 100) {
			StreamBuffer.log.severe("aquiring read lock took "
				+ (end - start) +" ms!");
		}
		return result;
	}

}
