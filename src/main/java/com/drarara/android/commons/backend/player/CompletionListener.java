package com.drarara.android.commons.backend.player;

import android.media.MediaPlayer;

/** Listener that executes after completion*/
final class CompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Default completion listener of every created player. PlaySongTask replaces it on the player
     * that is still playing.
     */
    final PlaybackController owner;

    CompletionListener(PlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //the song is finished. We can reset the retryCount.
        owner.retryCount = 0;
    }
}
