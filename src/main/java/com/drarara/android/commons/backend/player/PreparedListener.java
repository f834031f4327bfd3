package com.drarara.android.commons.backend.player;

import android.media.MediaPlayer;
import android.os.Handler;

import com.drarara.logging.LogFormatter;

/**
 * Listener that gets notified when the MediaPlayer is prepared to play.
 * Stops any player still playing, then starts the prepared one right away, or once the renderer
 * reaches the sync point when there is a sync request.
 */
final class PreparedListener implements MediaPlayer.OnPreparedListener {
    final PrepareNextTask owner;
    final MediaPlayer player;

    PreparedListener(PrepareNextTask owner, MediaPlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL, "onPrepared() on " + mp);

        //let's sanity-check we do not have two songs playing at the same time, since that is
        // very bad user experience.
        if (owner.owner.currentPlayer != null) {
            PlaybackController.LOGGER.severe("2 plays concurrently?");
            owner.owner.stopPlayback();
        }

        //we now have a song ready for playing the next one
        owner.owner.currentPlayer = player;

        //the player is prepared, so it is no longer pending
        if (player == owner.owner.pendingPlayer)
            owner.owner.pendingPlayer = null;

        // Both values are needed to wait. RetryTimerTask passes null for both, so a retry starts
        // at once.
        if (owner.request != null && owner.renderer != null) {
            // The no-argument Handler binds to the looper of the thread running onPrepared, and
            // the start is later posted there.
            Handler handler = new Handler();
            Runnable postFront = new PostStartTask(this, handler, mp);
            owner.renderer.waitForSync(owner.request, postFront);
        } else {
            PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL, "start() on " + mp);
            try {
                mp.start();
                mp.setVolume(owner.owner.volume, owner.owner.volume);

            } catch (Exception e) {
                LogFormatter.logSevere(PlaybackController.LOGGER, e, "Bad error when starting song");
            }
        }
    }
}
