package com.drarara.session;

import com.drarara.ResultCallback;

/**
 * A callback for the state fetch started in ControllerSession.handleStateUpdate. It logs a fixed
 * success line at info, or the error text at severe, through ControllerSession's logger.
 */
final class StateUpdateLogCallback extends ResultCallback {
    final ControllerSession owner;

    StateUpdateLogCallback(ControllerSession owner) {
        this.owner = owner;
    }

    @Override
    public final void handleResult(Object result) {
        ControllerSession.log.info("Successfully resolved server state updates from server");
    }

    @Override
    public final void onError(String errorMsg) {
        ControllerSession.log.severe("Error resolving state updates from server! " + errorMsg);
    }
}
