package com.drarara;

import java.util.logging.Logger;

/**
 * Starts a new thread for every runnable instead of pooling threads.
 *
 */
public class FakeThreadPool {

	private static final Logger log = Logger.getLogger(FakeThreadPool.class.getName());

	public FakeThreadPool() {
		log.info("FakeThreadPool started...");
	}

	/**
	 * Each call starts a new thread, so the number of threads has no bound and nothing is queued
	 * or rejected.
	 */
	public static void execute(Runnable runnable) {
		new Thread(runnable, "FakeThreadPool_AnonymousThread").start();
	}

	/**
	 * Only logs a warning; nothing is registered.
	 */
	public static void warnRejectedExecutions() {
		log.warning("FakeThreadPool does not reject executions and thus does not support RejectedExecutionHandlers");
	}

}
