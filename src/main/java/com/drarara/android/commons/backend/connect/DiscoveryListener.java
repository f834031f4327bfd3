/*
 * Reacts to DiscoveryManager events for ConnectDiscovery. Each added device gets the shared
 * DeviceListener and, if it has a Chromecast UUID, a fresh ConnectDeviceEntry in the owner's
 * devices table, after which the whole table is pushed to deviceCallback. Update and removal
 * events are only logged, so a device leaves the table only through a disconnect handled by
 * DeviceListener.
 */
package com.drarara.android.commons.backend.connect;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;

final class DiscoveryListener implements DiscoveryManagerListener {

    final ConnectDiscovery owner;
    
    DiscoveryListener(ConnectDiscovery owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onDeviceAdded(final DiscoveryManager manager,
            final ConnectableDevice device) {
        ConnectDiscovery.LOG.info("Discovered device \"" + device.getFriendlyName()
            + "\" using the Connect SDK...");
        // The listener is attached before the id check, so devices without an id still report
        // disconnects.
        device.addListener(owner.cdListener);
        final String uuid = ConnectDiscovery.getId(device);
        if (uuid == null) {
            ConnectDiscovery.LOG.warning("Ignoring found device \""
                + device.getFriendlyName() + "\" because no service description set for it...");
        } else {
            // put replaces any entry already stored under the same UUID, so a rediscovered device
            // gets a new entry with no player yet.
            owner.devices.put(uuid, new ConnectDeviceEntry(device, uuid,
                    owner.mediaCallback));
            owner.deviceCallback.onDevicesUpdated(owner, owner.devices.values());
        }
        return;
    }


    @Override
    public final void onDeviceUpdated(final DiscoveryManager manager,
            final ConnectableDevice device) {
        ConnectDiscovery.LOG.info("Device \"" + device.getFriendlyName()
            + "\" was updated...");
        return;
    }


    @Override
    public final void onDeviceRemoved(final DiscoveryManager manager,
            final ConnectableDevice device) {
        ConnectDiscovery.LOG.warning("Device \"" + device.getFriendlyName()
            + "\" was removed...");
        return;
    }


    @Override
    public final void onDiscoveryFailed(final DiscoveryManager manager,
            final ServiceCommandError error) {
        ConnectDiscovery.LOG.severe("Discovery using the Connect SDK failed...");
        error.printStackTrace();
        return;
    }

}
