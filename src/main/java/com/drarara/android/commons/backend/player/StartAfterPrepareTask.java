/*
 * Starts the prepared player with the controller's stored volume. Only after that succeeds does it
 * record the player as current and clear the not-yet-started player slot.
 */
package com.drarara.android.commons.backend.player;

import android.media.MediaPlayer;

import com.drarara.logging.LogFormatter;

/**
 * Starts the prepared player and makes it the current one
 */
final class StartAfterPrepareTask implements Runnable {
    final PlaySongTask owner;
    final MediaPlayer player;

    StartAfterPrepareTask(PlaySongTask owner, MediaPlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public void run() {
        PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL, "start() on " + player);

        try {
            player.start();
            player.setVolume(owner.owner.volume, owner.owner.volume);
        } catch (Exception e) {
            LogFormatter.logSevere(PlaybackController.LOGGER, e, "bad error when starting song");
            // If starting fails, the controller keeps its previous current player and its player
            // field stays set.
            return;
        }

        owner.owner.currentPlayer = player;
        owner.owner.player = null;
    }
}
