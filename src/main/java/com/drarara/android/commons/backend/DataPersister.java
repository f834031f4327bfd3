/*
 * Runnable that saves device data and then user data through the shared LocalDataStorage instance,
 * passing false to the user-data save.
 */
package com.drarara.android.commons.backend;

import com.drarara.util.LocalDataStorage;

final class DataPersister implements Runnable {

    final BackendService service;

    DataPersister(BackendService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        LocalDataStorage.get().persistDeviceData();
        LocalDataStorage.get().persistUserData(false);
    }
}
