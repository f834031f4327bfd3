/*
 * Tracks the binding to the UPnP service. On connect, the binder is cast to AndroidUpnpService,
 * stored on the backend service, and its UpnpService is published to UpnpManager. On disconnect,
 * both references are set back to null. The binder must implement AndroidUpnpService or the cast
 * throws.
 */
package com.drarara.android.commons.backend;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.drarara.UpnpManager;

import org.teleal.cling.UpnpService;
import org.teleal.cling.android.AndroidUpnpService;

final class BackendServiceConnection implements ServiceConnection {
    final BackendService service;

    BackendServiceConnection(BackendService service) {
        this.service = service;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder localBinder) {
        service.upnpService = (AndroidUpnpService) localBinder;
        UpnpManager.setService(service.upnpService.get());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        service.upnpService = null;
        UpnpManager.setService((UpnpService) null);
    }
}
