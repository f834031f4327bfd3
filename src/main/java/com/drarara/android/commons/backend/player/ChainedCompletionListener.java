package com.drarara.android.commons.backend.player;

import android.media.MediaPlayer;
import android.os.Handler;

/** Callbacks of the new player: releases the player that has finished and starts the new one through startTask */
final class ChainedCompletionListener extends PlayerCallbacks {
    final PlaySongTask owner;
    final Runnable startTask;

    ChainedCompletionListener(PlaySongTask owner, Runnable startTask) {
        super(owner.owner);
        this.owner = owner;
        this.startTask = startTask;
    }

    /** Called when player prepared */
    @Override
    public synchronized void onPrepared(MediaPlayer player) {
        PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL, "onPrepared() on " + player);
        // Once prepared, the player is no longer pending.
        owner.owner.pendingPlayer = null;
        super.onPrepared(player);
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        if (mp != null) {
            PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL, "onCompletion(), calling release() on " + mp);
            // Releases the finished player. currentPlayer still refers to it until
            // StartAfterPrepareTask replaces it.
            mp.release();
        }
        PlaybackController.LOGGER.info("Rendering of old song ended. Now starting new one");
        owner.owner.retryCount = 0;
        super.onCompletion(mp);
    }

    /** Starts the new player, at the sync point when there is a sync request */
    @Override
    public void run() {
        // Only request is checked, so a non-null request needs a non-null renderer.
        if (owner.request != null) {
            // Binds to the looper of the thread calling run, and the start is posted back to that
            // thread.
            Handler handler = new Handler();
            Runnable postFront = new PostFrontTask(this, handler);
            owner.renderer.waitForSync(owner.request, postFront);
        } else {
            // start() now...
            startTask.run();
        }
    }
}
