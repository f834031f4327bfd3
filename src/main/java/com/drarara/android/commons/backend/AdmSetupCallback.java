/*
 * Finishes push-channel setup once ADM setup reports whether it runs: it either keeps ADM or gives
 * the login connector a socket-based OnAir hub connector, connected with the executor held by the
 * GCM callback.
 */
package com.drarara.android.commons.backend;

import com.drarara.ResultCallback;
import com.drarara.messaging.OnAirMessageHubConnector;
import com.drarara.messaging.SocketHttpConnector;

final class AdmSetupCallback extends ResultCallback<Boolean> {

    final GcmSetupCallback parent;

    AdmSetupCallback(GcmSetupCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void handleResult(Boolean admRunning) {
        if (admRunning) {
            LoginMessageHubConnector.logger.info("using ADM as connector");
        } else {
            // Goes through parent.outer, so this writes the same delegate field that the login
            // connector forwards sends and shutdowns to.
            parent.outer.delegate = new OnAirMessageHubConnector(parent.outer.loginMsg.userId, Long.valueOf(parent.outer.loginMsg.deviceId), parent.outer.loginMsg.messageServerUrl, parent.outer.loginMsg.messageServers, new SocketHttpConnector(), parent.outer.localStorage, false);
            parent.outer.delegate.connect(parent.executor);
        }
    }
}
