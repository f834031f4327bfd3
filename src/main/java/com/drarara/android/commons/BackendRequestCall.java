/*
 * Async callback that, once handed a BackendService as its result, registers the stored request
 * under the stored token and passes along the activity's handler.
 */
package com.drarara.android.commons;

import com.drarara.android.commons.backend.BackendService;
import com.drarara.android.commons.playerui.AsyncCallback;
import com.drarara.player.state.PlayerEventAdapter;

final class BackendRequestCall extends AsyncCallback {
    final OnAirActivity activity;
    final PlayerEventAdapter request;
    final String token;

    BackendRequestCall(OnAirActivity onAirActivity, PlayerEventAdapter event, String token) {
        this.activity = onAirActivity;
        this.request = event;
        this.token = token;
    }

    /**
     * The handler is read from the activity when the result arrives, not at construction.
     * BackendTokenCall later calls removeListener with a token alone.
     */
    @Override
    public final void handleResult(Object object) {
        ((BackendService)object).addListener(this.request, this.token, this.activity.handler);
    }
}
