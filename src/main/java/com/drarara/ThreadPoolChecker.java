/*
 * Timer task that ThreadPool runs every second over its taskQueue. Tasks not yet started are
 * skipped, finished ones are removed, and slow ones are logged. Hanging ones are interrupted and
 * removed. It then reports how full the queue is against maxThreads.
 */
package com.drarara;

import com.drarara.logging.LogFormatter;

import java.util.Iterator;
import java.util.TimerTask;

/**
 * Checks the tasks of a {@link ThreadPool}: drops finished ones, logs slow ones, interrupts hanging ones and warns
 * when the pool gets full.
 */
final class ThreadPoolChecker extends TimerTask {

    final ThreadPool pool;
    final int maxThreads;

    ThreadPoolChecker(ThreadPool pool, int maxThreads) {
        this.pool = pool;
        this.maxThreads = maxThreads;
    }

    @Override
    public final void run() {
        final long currentT = System.currentTimeMillis();
        for (Iterator<QueuedTask> it = this.pool.taskQueue.iterator(); it.hasNext();) {
            final QueuedTask task = it.next();
            if (task.startedAt == 0) {
                continue; // still waiting to begin
            }
            // Either finish signal is enough. PoolTask nulls its future, so endedAt decides for
            // tasks of that kind.
            if (task.endedAt > 0 || (task.future != null && task.future.isDone())) {
                it.remove();
            } else if (task.startedAt + task.maxRetries * 3 * 1000 < currentT) {
                ThreadPool.LOG.severe("Task took 3 times too long to execute. KILLING IT. " + task.name);
                if (task.thread != null) {
                    try {
                        task.thread.interrupt();
                    } catch (Exception e) {
                        LogFormatter.logSevere(ThreadPool.LOG, e, "Unable to interrupt hanging thread");
                    }
                }
                it.remove();
            } else if (task.startedAt + task.maxRetries * 1000 < currentT) {
                ThreadPool.LOG.severe("Task took too long to execute: " + task.name);
            }
        }

        final int size = this.pool.taskQueue.size();
        // size counts every queued task, including ones that have not started.
        if (size >= this.maxThreads) {
            ThreadPool.LOG.severe("Maximum ThreadPool size reached:" + size + "!");
        } else if ((float) size / this.maxThreads > 0.9f && size > 5) {
            ThreadPool.LOG.warning("ThreadPool almost full: " + size + " / " + this.maxThreads + " threads active.");
        }
    }
}
