package com.drarara.android.commons.backend;

import com.drarara.ResultCallback;

/**
 * Calls the callback right away if the backend is initialized, else enqueues it for later.
 */
final class PendingCallbackTask implements Runnable {

    final BackendService service;
    final ResultCallback callback;

    PendingCallbackTask(BackendService service, ResultCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The flag check and the add run under one lock on loginCallbacks; callback must not be
        // null on either path.
        synchronized (service.loginCallbacks) {
            if (service.backendInitialized) {
                callback.callFinished(service);
            } else {
                service.loginCallbacks.add(callback);
            }
        }
    }
}
