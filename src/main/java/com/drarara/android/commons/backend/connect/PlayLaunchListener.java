/*
 * Receives the result of the playMedia request that ConnectPlayer.sendSync sends and, on success,
 * hands the returned media control and launch session to the player.
 */
package com.drarara.android.commons.backend.connect;

import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * Objects from this class are used to react when streaming commands are executed
 * on the remote device.
 */
final class PlayLaunchListener implements MediaPlayer.LaunchListener {
    
    
    final ConnectPlayer owner;
    
    
    PlayLaunchListener(final ConnectPlayer owner) {
        this.owner = owner;
        return;
    }
    
    
    @Override
    public final void onSuccess(final Object object) {
        final MediaPlayer.MediaLaunchObject mediaObj = (MediaPlayer.MediaLaunchObject) object;
        ConnectPlayer.LOG.info("Successfully connected to device \"" + this.owner.sessionId
            + "\" using the Connect SDK...");
        // Until these are set, ConnectPlayer.setEnabled and reset find mediaControl null, and
        // finish finds launchSession null, so they only log.
        owner.mediaControl = mediaObj.mediaControl;
        owner.launchSession = mediaObj.launchSession;
        return;
    }


    @Override
    public final void onError(final ServiceCommandError error) {
        ConnectPlayer.LOG.severe("Failed to connect to device \"" + this.owner.sessionId
            + "\" using the Connect SDK...");
        error.printStackTrace();
        // On failure the owner's fields are left as they were, and the application is told through
        // callback.onUrl, using the friendly name.
        owner.callback.onUrl("Couldn't play song on device \"" + this.owner.friendlyName
          + "\": " + error.getMessage());
        return;
    }
    
}
