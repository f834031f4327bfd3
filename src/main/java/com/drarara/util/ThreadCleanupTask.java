/*
 * Timer task that checks each thread in ThreadChecker's shared list while holding that list's
 * lock. It drops every thread that checkTimeout reports as finished or as interrupted for running
 * over time.
 */
package com.drarara.util;

import java.util.Iterator;
import java.util.TimerTask;

final class ThreadCleanupTask extends TimerTask {

        @Override
        public final void run() {
                synchronized (ThreadChecker.activeThreads) {
                        for (Iterator<CheckedThread> it = ThreadChecker.activeThreads.iterator(); it.hasNext();) {
                                CheckedThread ctd = it.next();
                                if (ctd.checkTimeout()) {
                                        it.remove();
                                }
                        }
                }
        }
}
