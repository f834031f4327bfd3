/*
 * Restarts a MediaPlayer from its completion callback so that playback keeps going.
 */
package com.drarara.android.tv;

import android.media.MediaPlayer;

final class LoopingCompletionListener implements MediaPlayer.OnCompletionListener {
    final TVPlayerActivity activity;

    LoopingCompletionListener(TVPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Restart playback once the player has finished.
        if (!mp.isLooping() || !mp.isPlaying()) {
            mp.start();
        }
    }
}
