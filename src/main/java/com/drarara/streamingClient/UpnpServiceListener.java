/*
 * Callback for UpnpManager.whenAvailable. It wraps the delivered UpnpService in an
 * UpnpDeviceDiscovery and registers that with the ReachableDeviceManager as a device finder. It
 * also queues a RunUpnpTask as a shutdown task.
 */
package com.drarara.streamingClient;

import com.drarara.ResultCallback;
import com.drarara.UpnpManager;
import com.drarara.streamingClient.upnp.UpnpDeviceDiscovery;

import org.teleal.cling.UpnpService;

/**
 * Registers a UPnP device finder once the UPnP service is available.
 */
final class UpnpServiceListener extends ResultCallback
{
    final ReachableDeviceManager reachableManager;
    
    UpnpServiceListener(ReachableDeviceManager reachableManager)
    {
        this.reachableManager = reachableManager;
    }
    
    @Override
    public final void handleResult(Object input)
    {
        // Input that is not an UpnpService throws ClassCastException.
        UpnpService upnpService = (UpnpService) input;
        UpnpDeviceDiscovery dd = new UpnpDeviceDiscovery(upnpService);
        reachableManager.addDeviceFinder(dd);
        UpnpManager.addShutdownTask(new RunUpnpTask(this, dd));
    }
}
