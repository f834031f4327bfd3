/*
 * Decides at startup whether to load the library. After the first start, it starts the service's
 * library loader with the listener. On the first start, it skips loading and calls onConnected
 * directly when a listener is given.
 */
package com.drarara.android.commons.backend;

import com.drarara.ConnectionListener;
import com.drarara.messaging.IMessageHubConnector;

final class StartupCheck implements Runnable {

    final BackendService service;
    final ConnectionListener listener;
    final IMessageHubConnector connector;

    StartupCheck(BackendService service, ConnectionListener listener) {
        this.service = service;
        this.listener = listener;
        this.connector = null;
    }

    @Override
    public final void run() {
        if (!service.getDeviceData().isFirstStart()) {
            service.libraryLoader.start(listener, connector);
        } else {
            if (listener != null) {
                listener.onConnected();
            }
        }
    }
}
