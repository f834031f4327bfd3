/*
 * Runs its target while stamping start and end times, so a separate checker can tell whether it is
 * still running and interrupt it once it passes its timeout. run catches any Throwable from the
 * target, stamps the end time, and then logs either the duration or, if checkTimeout set the
 * killed flag, an over-time error.
 */
package com.drarara.util;

import com.drarara.logging.LogFormatter;

import java.util.logging.Logger;

class CheckedThread extends Thread {

        private static final Logger logger = Logger.getLogger(CheckedThread.class.getName());
        volatile Long startTime;
        volatile Long endTime;
        Integer timeoutMs;
        volatile boolean killed;
        String name;

        public CheckedThread(Runnable target, Integer timeoutMs, String name) {
                // describe is static because the thread name must be built before this object's
                // fields are assigned.
                super(target, describe(timeoutMs, name));
                this.timeoutMs = timeoutMs;
                this.name = name;
        }

        @Override
        public void run() {
                startTime = System.currentTimeMillis();
                try {
                        super.run();
                } catch (Throwable thr) {
                        LogFormatter.logSevere(logger, thr, "Execution error!");
                }
                // endTime is only written here, after the target returns or throws, so a non-null
                // endTime means the run is over.
                endTime = System.currentTimeMillis();
                if (killed) {
                        logger.severe(toString() + " was killed because it ran over time: " + getElapsedTime()
                                        + " ms!");
                } else {
                        logger.fine("Executing of " + toString() + " " + (endTime - startTime) + " ms.");
                }
        }

        /**
         * Returns null until both times are stamped, which callers read as not finished yet. For
         * example, a start of 1000 and an end of 1250 gives 250.
         */
        public final Long getElapsedTime() {
                if ((startTime != null) && (endTime != null)) {
                        return endTime - startTime;
                }
                return null;
        }

        /**
         * Returns true if the thread has finished or was interrupted because it ran over time.
         */
        public final boolean checkTimeout() {
                if (endTime == null) {
                        // Only a started, unfinished thread can time out. With timeoutMs 500, a
                        // thread started 600 ms ago is flagged killed, interrupted and reported as
                        // done.
                        if ((startTime != null) && (((System.currentTimeMillis() - startTime) > timeoutMs))) {
                                logger.warning("Thread execution over time! Interrupting!");
                                killed = true;
                                interrupt();
                                return true;
                        }
                } else {
                        return true;
                }
                return false;
        }

        private static String describe(Integer to, String n) {
                return "CheckedThread(" + n + "," + to + ")";
        }

        @Override
        public String toString() {
                return describe(timeoutMs, name);
        }
}
