/*
 * Once the renderer reaches the sync point, posts a StartSongTask for the prepared player at the
 * front of the handler's queue, ahead of other pending messages.
 */
package com.drarara.android.commons.backend.player;

import android.media.MediaPlayer;
import android.os.Handler;

final class PostStartTask implements Runnable {
    final PreparedListener owner;
    final Handler handler;
    final MediaPlayer player;

    PostStartTask(PreparedListener owner, Handler handler, MediaPlayer player) {
        this.owner = owner;
        this.handler = handler;
        this.player = player;
    }

    @Override
    public void run() {
        handler.postAtFrontOfQueue(new StartSongTask(this));
    }
}
