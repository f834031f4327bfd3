/*
 * Posts the listener's start task to the front of the handler's queue, so the new player starts
 * ahead of other queued messages once sync is reached.
 */
package com.drarara.android.commons.backend.player;

import android.os.Handler;

final class PostFrontTask implements Runnable {
    final ChainedCompletionListener owner;
    final Handler handler;

    PostFrontTask(ChainedCompletionListener owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.postAtFrontOfQueue(owner.startTask);
    }
}
