package com.drarara;

import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

/**
 * Runs each task on a thread of its own. A {@link ThreadPoolChecker} logs tasks that run too long and interrupts
 * those that take three times as long.
 */
public class ThreadPool extends FakeThreadPool {

    static final Logger LOG = Logger.getLogger(ThreadPool.class.getName());

    BlockingQueue<QueuedTask> taskQueue = new LinkedBlockingQueue<QueuedTask>();

    /**
     * @param maxThreads
     *            The number of queued tasks from which on the pool is reported as full.
     */
    public ThreadPool(int maxThreads) {
        // Each pool starts its own named timer thread that runs the check every second, the first
        // after one second; that thread is a daemon.
        new Timer("ThreadPoolExecutionChecker_Timer", true).scheduleAtFixedRate(new ThreadPoolChecker(this, maxThreads), 1000L, 1000L);
    }

    /**
     * Uses a limit of 10 tasks.
     */
    public ThreadPool() {
        this(10);
    }

    /**
     * Starts the given task on a new thread named after it.
     *
     * @param task
     *            The task to run.
     * @param name
     *            The task's name.
     */
    public final void execute(Runnable task, String name) {
        final PoolTask poolTask = new PoolTask(this, name, this.taskQueue, task);
        // A new thread per task, so maxThreads does not limit how many run at once; it only sets
        // the threshold for warnings.
        poolTask.thread = new Thread(poolTask, "FakeThreadPool_" + poolTask.name);
        poolTask.thread.start();

        poolTask.future = null;
    }
}
