/*
 * Applies one volume to both the left and the right channel of the current player. An
 * IllegalStateException from a player in the wrong state is logged and ignored.
 */
package com.drarara.android.commons.backend.player;

/**
 * Sets the volume of the current player.
 */
final class VolumeSetter implements Runnable {

    final PlaybackController player;
    final float volume;

    VolumeSetter(PlaybackController controller, float volume) {
        this.player = controller;
        this.volume = volume;
    }

    @Override
    public final void run() {
        try {
            player.currentPlayer.setVolume(volume, volume);
        } catch (IllegalStateException ex) {
            PlaybackController.LOGGER.warning("Ignoring illegal state for AndroidMediaPlayer");
        }
    }
}
