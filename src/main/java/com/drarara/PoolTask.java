/*
 * Runs the wrapped Runnable on the thread that ThreadPool starts for it. It stamps the start and
 * end times, clears its thread and future references, and logs the duration at FINE.
 */
package com.drarara;

import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;

final class PoolTask extends QueuedTask {

    final ThreadPool pool;

    final Runnable task;

    PoolTask(ThreadPool pool, String name, BlockingQueue taskQueue, Runnable task) {
        super(name, taskQueue);
        this.pool = pool;
        this.task = task;
    }

    @Override
    public final void run() {
        this.startedAt = System.currentTimeMillis();
        // If the task throws, the steps below are skipped and endedAt stays 0, which
        // ThreadPoolChecker reads as still running.
        this.task.run();
        this.future = null;
        this.thread = null;
        this.endedAt = System.currentTimeMillis();
        if (ThreadPool.LOG.isLoggable(Level.FINE)) {
            ThreadPool.LOG.fine("Executed task in " + (this.endedAt-this.startedAt) + " ms: " + this.name);
        }
        // Cleared only after logging, since the log line above reads it.
        this.name = null;
    }
}
