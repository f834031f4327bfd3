/*
 * Logs the MediaPlayer's buffering percentage as it changes, and keeps the last value so that
 * repeated updates with the same percent are not logged again.
 */
package com.drarara.android.commons.backend.player;

import android.media.MediaPlayer;

/**
 * Buffering listener
 */
final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final PlaybackController owner;
    int bufferedPercent;

    BufferingListener(PlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (percent != bufferedPercent) {
            PlaybackController.LOGGER.warning("MediaPlayer buffering: " + percent + "%");
        }
        bufferedPercent = percent;
    }
}
