/*
 * Binder that gives bound clients the BackendService instance it was built with, through
 * getService.
 */
package com.drarara.android.commons.backend;

import android.os.Binder;

/**
 * Provides access to the BackendService.
 */
public final class BackendBinder extends Binder {

    final BackendService service;

    public BackendBinder(BackendService service) {
        this.service = service;
    }

    public final BackendService getService() {
        return service;
    }
}
