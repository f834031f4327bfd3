/*
 * Async callback that, once handed a BackendService, calls removeListener with the stored token;
 * any other result object throws ClassCastException.
 */
package com.drarara.android.commons;

import com.drarara.android.commons.backend.BackendService;
import com.drarara.android.commons.playerui.AsyncCallback;

final class BackendTokenCall extends AsyncCallback {
    final OnAirActivity activity;
    final String token;

    BackendTokenCall(OnAirActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public final void handleResult(Object object) {
        ((BackendService)object).removeListener(this.token);
    }
}
