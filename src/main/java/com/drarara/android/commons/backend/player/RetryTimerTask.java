package com.drarara.android.commons.backend.player;

import java.util.Timer;
import java.util.TimerTask;

/** Timer used on error conditions */
final class RetryTimerTask extends TimerTask {
    /**
     * Runs on the Timer's thread. With no request and no renderer, the player starts as soon as it
     * is prepared.
     */
    final PlayerErrorListener owner;
    final Timer timer;

    RetryTimerTask(PlayerErrorListener owner, Timer timer) {
        this.owner = owner;
        this.timer = timer;
    }

    @Override
    public void run() {
        // one-shot: the timer is cancelled so that its thread ends
        timer.cancel();
        // prepare the last url again
        owner.owner.queueNext(owner.owner.currentUrl, null, null);
    }
}
