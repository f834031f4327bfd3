/*
 * Calls start() on the given UpnpDeviceDiscovery when run; UpnpServiceListener hands it to
 * UpnpManager.addShutdownTask.
 */
package com.drarara.streamingClient;

import com.drarara.streamingClient.upnp.UpnpDeviceDiscovery;

final class RunUpnpTask implements Runnable
{
    final UpnpDeviceDiscovery upnpService;
    final UpnpServiceListener listener;

    RunUpnpTask(UpnpServiceListener owner, UpnpDeviceDiscovery upnpService)
    {
        listener = owner;
        this.upnpService = upnpService;
    }

    @Override
    public final void run()
    {
        upnpService.start();
    }
}
