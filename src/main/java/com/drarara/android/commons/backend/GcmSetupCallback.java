/*
 * First step of choosing the push channel for a LoginMessageHubConnector. GCM setup reports
 * whether it runs; if it does not, ADM is tried when its class can be loaded, and otherwise the
 * connector's delegate becomes a socket-based OnAir hub connector connected with the given
 * executor.
 */
package com.drarara.android.commons.backend;

import com.drarara.ResultCallback;
import com.drarara.android.commons.services.ADMIntentService;
import com.drarara.messaging.IMessageExecutor;
import com.drarara.messaging.OnAirMessageHubConnector;
import com.drarara.messaging.SocketHttpConnector;

final class GcmSetupCallback extends ResultCallback<Boolean> {

    final LoginMessageHubConnector outer;
    /**
     * Passed on to ADM setup; the socket fallback reads the id from the login message instead.
     */
    final Long deviceId;
    final IMessageExecutor executor;

    GcmSetupCallback(LoginMessageHubConnector outer, Long deviceId, IMessageExecutor executor) {
        this.outer = outer;
        this.deviceId = deviceId;
        this.executor = executor;
    }

    @Override
    public final void handleResult(Boolean gcmRunning) {
        if (gcmRunning) {
            LoginMessageHubConnector.logger.info("Using GCM as connector.");

        } else {
            boolean adMAvailable = true;
            try {
                // Loading the class by name checks whether the ADM library is on the classpath
                // without linking against it.
                Class.forName("com.amazon.device.messaging.ADM");
            } catch (ClassNotFoundException e) {
                adMAvailable = false;
            }
            if (adMAvailable) {
                ADMIntentService.setupADM(outer.context, deviceId, new AdmSetupCallback(GcmSetupCallback.this));
            } else {
                LoginMessageHubConnector.logger.warning("No GCM and no ADM available. Falling back to OnAir Messaging system on Android!");
                outer.delegate = new OnAirMessageHubConnector(outer.loginMsg.userId, Long.valueOf(outer.loginMsg.deviceId), outer.loginMsg.messageServerUrl, outer.loginMsg.messageServers, new SocketHttpConnector(), outer.localStorage, false);
                outer.delegate.connect(executor);
            }
        }
    }
}
