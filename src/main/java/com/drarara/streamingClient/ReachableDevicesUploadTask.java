/*
 * TimerTask scheduled by the manager every 3 seconds after a 3-second delay; each run calls
 * uploadReachableDevices, which posts only when the device list changed, and ignores its result.
 */
package com.drarara.streamingClient;

import java.util.TimerTask;

/**
 * Periodically uploads the reachable devices to the server.
 */
final class ReachableDevicesUploadTask extends TimerTask
{
    final ReachableDeviceManager owner;
    
    ReachableDevicesUploadTask(ReachableDeviceManager owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        this.owner.uploadReachableDevices();
    }
}
