/*
 * Listener for the re-login started by ReconnectTrigger. It passes the state update from the login
 * response, with false, to the service's player controller.
 */
package com.drarara.android.commons.backend;

import com.drarara.ForwardingConnectionListener;
import com.drarara.messaging.model.LoginResponseMsg;

final class LoginCallback extends ForwardingConnectionListener {

    final ReconnectTrigger parent;

    LoginCallback(ReconnectTrigger parent) {
        this.parent = parent;
    }

    @Override
    public final void onLoginResponse(LoginResponseMsg loginResponse) {
        parent.service.playerController.applyServerUpdate(loginResponse.stateUpdate, false);
    }
}
