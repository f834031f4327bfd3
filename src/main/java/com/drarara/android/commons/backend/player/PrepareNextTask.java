package com.drarara.android.commons.backend.player;

import android.media.MediaPlayer;

import com.drarara.logging.LogFormatter;
import com.drarara.streamUtils.SyncRequest;

/** Task for playing subsequent song */
final class PrepareNextTask implements Runnable {
    final PlaybackController owner;
    final AndroidStreamRenderer renderer;
    final String url;
    final SyncRequest request;

    PrepareNextTask(PlaybackController owner, AndroidStreamRenderer renderer, String url, SyncRequest request) {
        this.owner = owner;
        this.renderer = renderer;
        this.url = url;
        this.request = request;
    }

    @Override
    public void run() {
        // Sync waiters from an earlier request are cancelled before any player changes.
        if (renderer != null)
            renderer.cancelSynWaiters();
        //first stop the current song being streamed
        owner.stopPlayback();


        //if there is a player already pending, clean it up so we
        //don't use up resources.
        if (owner.pendingPlayer != null)
            owner.pendingPlayer.release();

        synchronized (owner) {
            MediaPlayer player = owner.createPlayer(url);
            owner.pendingPlayer = player;
            // The listener is set before prepareAsync so that the prepared callback cannot be
            // missed.
            player.setOnPreparedListener(new PreparedListener(this, player));
            PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL, "prepareAsync() on " + player);
            try {
                player.prepareAsync();
            } catch (IllegalStateException e) {
                LogFormatter.logSevere(PlaybackController.LOGGER, e, "Error while preparing for next song!");
                player.release();
                //if we failed to prepare, the player is no longer pending
                if (owner.pendingPlayer == player)
                    owner.pendingPlayer = null;
            }
            // Set even when prepare failed. RetryTimerTask uses currentUrl, so a retry targets
            // this url.
            owner.currentUrl = url;
        }
    }
}
