/*
 * Connection listener whose only action is to flush the service's pending messages when a login
 * response arrives. Disconnects, reconnects, connects, errors and closes do nothing.
 */
package com.drarara.android.commons.backend;

import com.drarara.ConnectionListener;
import com.drarara.messaging.model.LoginResponseMsg;

final class ServiceCallbackAdapter implements ConnectionListener {

    final BackendService service;

    ServiceCallbackAdapter(BackendService service) {
        this.service = service;
    }

    @Override
    public final void onDisconnected() {

    }

    @Override
    public final void onLoginResponse(LoginResponseMsg response) {
        service.flushPendingMessages();
    }

    @Override
    public final void onReconnecting() {

    }

    @Override
    public final void onConnected() {

    }

    @Override
    public final void onError(String error) {

    }

    @Override
    public final void onClosed() {

    }
}
