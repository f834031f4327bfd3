/*
 * Receives the result of the play or pause request that ConnectPlayer.setEnabled sends, logging
 * success and, on failure, also reporting to the application.
 */
package com.drarara.android.commons.backend.connect;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * Objects from this class are used to react when mediaControl commands are executed on
 * the remote device.
 */
final class PlaybackStateListener implements ResponseListener<Object> {

    /**
     * Player that sent the request; it supplies the id for the log lines and the callback for
     * errors.
     */
    final ConnectPlayer owner;
    
    PlaybackStateListener(final ConnectPlayer owner) {
        this.owner = owner;
        return;
    }
    
    @Override
    public final void onSuccess(final Object object) {
        ConnectPlayer.LOG.info("Successfully updated playback state on device \"" + this.owner.sessionId
            + "\" using the Connect SDK...");
        return;
    }


    @Override
    public final void onError(final ServiceCommandError error) {
        ConnectPlayer.LOG.severe("Failed to update playback state on device \"" + this.owner.sessionId
            + "\" using the Connect SDK...");
        error.printStackTrace();
        // The message names the device by its friendlyName, while the log lines use the sessionId.
        owner.callback.onUrl("Couldn't update playback on device \"" + this.owner.friendlyName
            + "\": " + error.getMessage());
        return;
    }

}
