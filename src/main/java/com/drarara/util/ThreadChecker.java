/*
 * Runs a task on its own CheckedThread and blocks the caller for at most the given timeout. If the
 * thread has not finished by then, it logs the action and description and interrupts the thread. A
 * daemon timer, started when the class loads, runs ThreadCleanupTask every second over the shared
 * activeThreads list.
 */
package com.drarara.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.logging.Logger;

/**
 * ThreadChecker class, used to run critical actions with a timeout.
 */
public class ThreadChecker {

        private static final Logger logger = Logger.getLogger(ThreadChecker.class.getName());
        private static final Timer cleanupTimer;
        static final List<CheckedThread> activeThreads;

        static {
                cleanupTimer = new Timer("ThreadCheckTimer", true);
                cleanupTimer.schedule(new ThreadCleanupTask(), 1000, 1000);
                activeThreads = new LinkedList<CheckedThread>();
        }

        public static Thread runWithTimeout(Runnable runnable, int timeOutInMs, String actionName,
                        String description) {
                if (runnable == null) {
                        throw new NullPointerException("Runnable must not be null!");
                }
                CheckedThread ret = new CheckedThread(runnable, timeOutInMs, actionName);
                ret.start();
                long wait = timeOutInMs;
                try {
                        // join returns as soon as the thread ends, and a timeout of 0 makes it
                        // wait with no limit. Afterwards, a null elapsed time means the thread has
                        // not stamped its end time yet.
                        ret.join(wait);
                } catch (InterruptedException e) {
                        Thread.currentThread().interrupt(); // persist evidence that there was an interrupt
                }
                if (ret.getElapsedTime() == null) {
                        logger.severe("Action " + actionName + " could not be completed in " + timeOutInMs
                                        + " ms. " + description);
                        ret.interrupt();
                }
                return ret;
        }

}
