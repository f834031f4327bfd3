/*
 * Applies the controller's paused flag to its current player, reading the flag when run rather
 * than when created: paused calls pause(), otherwise start(). With no current player nothing
 * happens. An IllegalStateException from a player in the wrong state is logged as a warning
 * instead of propagating.
 */
package com.drarara.android.commons.backend.player;

/**
 * Pauses or resumes the current player.
 */
final class PlayPauseToggle implements Runnable {

    final PlaybackController player;

    PlayPauseToggle(PlaybackController controller) {
        this.player = controller;
    }

    @Override
    public final void run() {
        if (player.currentPlayer != null) {
            try {
                if (player.paused) {
                    PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL,
                                                  "pause() on " + player.currentPlayer);
                    player.currentPlayer.pause();
                } else {
                    PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL,
                            "start() on " + player.currentPlayer);
                    player.currentPlayer.start();
                }
            } catch (IllegalStateException ex) {
                PlaybackController.LOGGER
                        .warning("Illegal state when calling pause!");
            }
        }
    }
}
