/*
 * Wraps a call to the held TVPlayerActivity's setUpBackgroundVideo in a Runnable; run only
 * forwards to it.
 */
package com.drarara.android.tv;

final class ActivityTaskRunnable implements Runnable {
    final TVPlayerActivity activity;

    ActivityTaskRunnable(TVPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.setUpBackgroundVideo();
    }
}
