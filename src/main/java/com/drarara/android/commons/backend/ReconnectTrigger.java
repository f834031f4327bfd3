package com.drarara.android.commons.backend;

import com.drarara.playback.Startable;

/**
 * Logs in again and applies the state update of the login response.
 */
final class ReconnectTrigger implements Startable {

    final BackendService service;

    ReconnectTrigger(BackendService service) {
        this.service = service;
    }

    @Override
    public final void prepare() {
        // The response goes to LoginCallback, which applies its state update.
        service.userAccount.login(true, new LoginCallback(this));
    }
}
