/*
 * Calls the subclass's run() once a player has been both prepared and completed; whichever
 * callback arrives second triggers it. onCompletion first tells the controller that playback
 * completed. Both methods synchronize, so the two flags are read consistently.
 */
package com.drarara.android.commons.backend.player;

import android.media.MediaPlayer;

/**
 * Keeps track if prepare and completion are finished.
 */
abstract class PlayerCallbacks
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, Runnable {

    final PlaybackController player;

    boolean prepared;
    boolean completed;

    PlayerCallbacks(PlaybackController controller) {
        this.player = controller;
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mplayer) {
        prepared = true;
        if (completed) {
            run();
        }
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mediaPlayer) {
        completed = true;
        player.onPlaybackCompleted();

        if (prepared) {
            run();
        }
    }
}
