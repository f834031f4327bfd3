/*
 * Stops and then releases one player that the controller has already removed from its
 * current-player slot.
 */
package com.drarara.android.commons.backend.player;

import android.media.MediaPlayer;

/** Task that stops playback */
final class StopPlayerTask implements Runnable {
    final PlaybackController owner;
    final MediaPlayer player;

    StopPlayerTask(PlaybackController owner, MediaPlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public void run() {
        try {
            if (PlaybackController.LOGGER.isLoggable(PlaybackController.LOG_LEVEL))
                PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL, "stop() on " + player);
            // Calling stop() on a player in a state that cannot stop throws IllegalStateException.
            // That case is logged, and release() still runs.
            player.stop();
        } catch (IllegalStateException e) {
            //running stop() on a player in the wrong state may throw an
            //IllegalStateException, ignore it
            PlaybackController.LOGGER.info("Ignoring illegal state on stopPlayer()");
        }
        if (PlaybackController.LOGGER.isLoggable(PlaybackController.LOG_LEVEL))
            PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL, "release() on " + player);
        // Release follows every stop attempt that ends normally or with IllegalStateException. Any
        // other exception from stop skips it and goes up to the caller's runSafely.
        player.release();
    }
}
