/*
 * Receives the result of the closeMedia request that ConnectPlayer.finish sends, and only logs it,
 * naming the device by the owner's sessionId.
 */
package com.drarara.android.commons.backend.connect;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * Objects from this class are used to react when a CloseSession command is executed for
 * the remote device.
 */
final class CloseSessionListener implements ResponseListener<Object> {

    /**
     * Player whose session is being closed; only its sessionId is read, for the log lines.
     */
    final ConnectPlayer owner;
    
    CloseSessionListener(final ConnectPlayer owner) {
        this.owner = owner;
        return;
    }

    
    @Override
    public final void onSuccess(final Object object) {
        ConnectPlayer.LOG.info("Successfully closed session on device \""
            + this.owner.sessionId + "\" using the Connect SDK...");
        return;
    }


    @Override
    public final void onError(final ServiceCommandError error) {
        ConnectPlayer.LOG.info("Failed to close session on device \""
            + this.owner.sessionId + "\" using the Connect SDK...");
        // Failures are logged and printed but not passed to the owner's callback, so the
        // application is not told.
        error.printStackTrace();
        return;
    }

}
