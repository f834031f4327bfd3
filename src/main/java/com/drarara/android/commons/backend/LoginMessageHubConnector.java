/*
 * Client-side message hub connector that picks its transport at connect time and forwards sends,
 * shutdown and server lists to whichever delegate the setup callbacks installed. connect stops any
 * earlier delegate and starts GCM setup. GcmSetupCallback and AdmSetupCallback set delegate only
 * in the socket fallback, so when GCM or ADM runs the delegate stays null and sendMessage returns
 * null.
 */
package com.drarara.android.commons.backend;

import android.content.Context;

import com.drarara.android.commons.services.GCMIntentService;
import com.drarara.messaging.IMessageExecutor;
import com.drarara.messaging.IMessageHubConnector;
import com.drarara.messaging.model.LoginResponseMsg;
import com.drarara.messaging.model.MessageServersMsg;
import com.drarara.util.LocalDataStorage;

import java.util.List;
import java.util.concurrent.Future;
import java.util.logging.Logger;

public class LoginMessageHubConnector implements IMessageHubConnector {

    static final Logger logger = Logger.getLogger(LoginMessageHubConnector.class.getName());

    /**
     * Package-private so that the setup callbacks can write it; it is null unless the socket
     * fallback was chosen.
     */
    IMessageHubConnector delegate;
    LoginResponseMsg loginMsg;
    Context context;
    LocalDataStorage localStorage;

    public LoginMessageHubConnector(LoginResponseMsg loginMsg, Context ctx, LocalDataStorage localStorage) {
        this.loginMsg = loginMsg;
        this.context = ctx;
        this.localStorage = localStorage;
    }

    @Override
    public void startAggregatingMessageSends() {
        // Aggregation is refused here; both aggregation methods always throw.
        throw new RuntimeException("message send aggredation only supported on server");
    }

    @Override
    public List<Future<?>> deliverAggregatedMessages() {
        throw new RuntimeException("message send aggredation only supported on server");
    }

    @Override
    public void connect(IMessageExecutor messageExecutor) {
        // shutting down possible delegate currently in use..

        if (delegate != null) {
            delegate.shutdown();
            delegate = null;
        }
        // The same device id goes to GCM setup and to the callback, which hands it on to ADM
        // setup.
        final Long deviceId = loginMsg.deviceId;
        final String userId = loginMsg.userId;
        GCMIntentService.setupGCM(context, deviceId, userId, new GcmSetupCallback(LoginMessageHubConnector.this, deviceId, messageExecutor));
    }

    @Override
    public Future<?> sendMessage(String onairMsg, String receiverDeviceId) {
        // Returns null rather than a Future when no delegate is set.
        return delegate != null ? delegate.sendMessage(onairMsg, receiverDeviceId) : null;
    }

    @Override
    public void shutdown() {
        if (delegate != null) {
            delegate.shutdown();
        }
    }

    @Override
    public void setMessageServers(MessageServersMsg msg, boolean logUrl) {
        if (delegate != null) {
            delegate.setMessageServers(msg, logUrl);
        }
    }

}
