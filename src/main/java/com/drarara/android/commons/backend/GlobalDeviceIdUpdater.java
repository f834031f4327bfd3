/*
 * Runs on its own thread after setDeviceInfo and copies the stored global device id into the
 * account's device registration.
 */
package com.drarara.android.commons.backend;

import com.drarara.util.LocalDataStorage;
import com.drarara.util.LocalDataStorage.Device_Data;

final class GlobalDeviceIdUpdater implements Runnable {

    final BackendAccount owner;

    GlobalDeviceIdUpdater(BackendAccount owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Device_Data deviceData = LocalDataStorage.get().getDeviceData();
        owner.deviceParams.deviceId = deviceData.globalDeviceId;
    }
}
