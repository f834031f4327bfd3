/*
 * ArtworkBackend subclass whose state-delta handling only pushes the delta's playback state to the
 * service's notification controller. No other delta field is used here. The constructor hands the
 * app, persistence provider and device id to the superclass.
 */
package com.drarara.android.commons.backend;

import com.drarara.android.commons.OnAirAndroidApplication;
import com.drarara.android.commons.backend.player.ArtworkBackend;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.spi.PersistenceProvider;

final class PlaybackDeltaHandler extends ArtworkBackend {

    final BackendService service;

    PlaybackDeltaHandler(BackendService service, OnAirAndroidApplication app, PersistenceProvider persistenceProvider, Long deviceId) {
        super(app, persistenceProvider, deviceId);
        this.service = service;
    }

    @Override
    public final void applyStateDelta(PlayerStateDeltaMsg deltaMsg) {
        service.notificationController.updateState(deltaMsg.playbackState);
    }
}
