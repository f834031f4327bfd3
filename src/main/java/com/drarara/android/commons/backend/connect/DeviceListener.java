/*
 * Handles connection events for every device that DiscoveryListener has attached it to; a single
 * instance is shared through ConnectDiscovery.cdListener. Only a disconnect changes state: the
 * device is dropped from the owner's devices table and the updated list is pushed to
 * deviceCallback. Ready, pairing and failure events are only logged, and capability changes are
 * ignored.
 */
package com.drarara.android.commons.backend.connect;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.DeviceService.PairingType;
import com.connectsdk.service.command.ServiceCommandError;

import java.util.List;

final class DeviceListener implements ConnectableDeviceListener {
    
    final ConnectDiscovery owner;
    
    
    DeviceListener(final ConnectDiscovery owner) {
        this.owner = owner;
        return;
    }
    
    
    @Override
    public final void onDeviceReady(final ConnectableDevice device) {
        ConnectDiscovery.LOG.info("Device \"" + device.getFriendlyName()
            + "\" is ready to be used...");
        return;
    }


    @Override
    public final void onDeviceDisconnected(final ConnectableDevice device) {
        final String uuid = ConnectDiscovery.getId(device);
        // A null id means the device was never stored, since DiscoveryListener only adds devices
        // that have an id, so there is nothing to remove.
        if (uuid == null) {
            ConnectDiscovery.LOG.warning("Device \"" + device.getFriendlyName()
                + "\" can't be set as unavailable because no service description set for it...");
        } else {
            ConnectDiscovery.LOG.warning("Device \"" + device.getFriendlyName()
                + "\" has been disconnected, so setting it as unavailable...");
            owner.devices.remove(uuid);
            // The list is pushed even if the id was not in the table; Hashtable.remove then does
            // nothing, so the same values go out again.
            owner.deviceCallback.onDevicesUpdated(owner, owner.devices.values());
        }
        return;
    }


    @Override
    public final void onPairingRequired(final ConnectableDevice device,
            final DeviceService service, final PairingType type) {
        ConnectDiscovery.LOG.info("Device \"" + device.getFriendlyName()
            + "\" requires pairing...");
        return;
    }


    @Override
    public final void onCapabilityUpdated(final ConnectableDevice device,
            final List<String> added, final List<String> removed) {
        return;
    }


    @Override
    public final void onConnectionFailed(final ConnectableDevice device,
            final ServiceCommandError error) {
        ConnectDiscovery.LOG.severe("Connection to device \"" + device.getFriendlyName()
            + "\" failed...");
        error.printStackTrace();
        return;
    }
    

}
