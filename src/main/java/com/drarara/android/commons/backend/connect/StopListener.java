/*
 * Receives the result of the stop request that ConnectPlayer.reset sends and only logs it, with
 * both outcomes at info level.
 */
package com.drarara.android.commons.backend.connect;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * Objects from this class are used to react when stop commands are executed on
 * the remote device.
 */
final class StopListener implements ResponseListener<Object> {

    final ConnectPlayer owner;
    
    StopListener(final ConnectPlayer owner) {
        this.owner = owner;
        return;
    }
    
    
    @Override
    public final void onSuccess(final Object object) {
        ConnectPlayer.LOG.info("Successfully stopped playback on device \""
            + this.owner.sessionId + "\" using the Connect SDK...");
        return;
    }


    @Override
    public final void onError(final ServiceCommandError error) {
        ConnectPlayer.LOG.info("Failed to stop playback on device \""
            + this.owner.sessionId + "\" using the Connect SDK...");
        // A failed stop is not passed to the owner's callback, and the player's playing flag,
        // already cleared by reset, stays false.
        error.printStackTrace();
        return;
    }

}
