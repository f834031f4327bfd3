/*
 * Starts the player held by the PostStartTask and applies the volume stored on the
 * PlaybackController, reached through PostStartTask, PreparedListener and PrepareNextTask. Any
 * failure is logged rather than thrown.
 */
package com.drarara.android.commons.backend.player;

import com.drarara.logging.LogFormatter;

/** Just starting song with it prepared and ready to go */
final class StartSongTask implements Runnable {
    final PostStartTask owner;

    StartSongTask(PostStartTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.player.start();
            owner.player.setVolume(owner.owner.owner.owner.volume, owner.owner.owner.owner.volume);
            PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL, "start() on " + owner.player);
        } catch (Exception e) {
            LogFormatter.logSevere(PlaybackController.LOGGER, e, "Bad error when starting song");
        }
    }
}
