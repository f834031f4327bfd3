/*
 * Playback dispatcher that posts each event to one Android Handler, or runs it on the caller's
 * thread when none is set; exceptions thrown while running it there, or by post, are printed and
 * swallowed.
 */
package com.drarara.android.commons.backend;

import android.os.Handler;

import com.drarara.session.PlaybackDispatcher;

public final class HandlerEventDispatcher extends PlaybackDispatcher {

    private Handler listenerHandler = null;

    public final void addListener(com.drarara.player.state.PlayerEventAdapter listener, String listenerName, Handler androidHandler) {
        super.addListener(listener, listenerName);
        // A single field serves every listener: the latest addListener wins, even when it passes
        // null.
        listenerHandler = androidHandler;
    }

    @Override
    protected final void dispatch(Runnable runnable) {
        try {
            if (listenerHandler != null) {
                listenerHandler.post(runnable);
            } else {
                runnable.run();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
