/*
 * Base for named runnables that add themselves to a queue when built and carry their future,
 * thread, timing and a retry limit.
 */
package com.drarara;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;

public abstract class QueuedTask implements Runnable {
	String name;
	Future<?> future;
	Thread thread;
	long startedAt, endedAt;
	int maxRetries = 30;
	public QueuedTask(String name, BlockingQueue<QueuedTask> queue) {
		this.name = name;
		if (queue != null) queue.add(this);
	}
}
