package com.drarara.android.commons.backend.player;

import java.util.TimerTask;

/** Timer used on error conditions */
final class RetryTimerTask extends TimerTask {
    /**
     * Runs on the Timer's thread. With no request and no renderer, the player starts as soon as it
     * is prepared.
     */
    final PlayerErrorListener owner;

    RetryTimerTask(PlayerErrorListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // prepare the last url again
        owner.owner.queueNext(owner.owner.currentUrl, null, null);
    }
}
