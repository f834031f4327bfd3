/*
 * Keeps the discovery's device set in step with the Cling registry. For each added, updated or
 * removed remote device, it asks the factories in order for a renderer object. If one accepts the
 * device, that object is added to or removed from the shared synchronized set, and the whole set
 * goes to the callback. Devices that no factory accepts are ignored and trigger no callback.
 */
package com.drarara.streamingClient.upnp;

import java.util.logging.Level;

import com.drarara.Device;
import com.drarara.DeviceListListener;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

/**
 * registry listener that adds and removes the UPnP devices of the {@link UpnpDeviceDiscovery}
 * and notifies the callback about the changed device list.
 */
final class UpnpDeviceListener extends DefaultRegistryListener {
	final UpnpDeviceDiscovery outer;
	final ControlPoint controlPoint;
	final DeviceListListener urlCallback;
	UpnpDeviceListener(UpnpDeviceDiscovery caller, ControlPoint controlPoint, DeviceListListener callback) {
		this.outer = caller;
		this.controlPoint = controlPoint;
		this.urlCallback = callback;
	}

	@Override
	public final void remoteDeviceAdded(Registry registry, RemoteDevice device) {
		Device connector = null;

		for(RendererFactory factory : UpnpDeviceDiscovery.connectors) {
			// The first factory returning non-null wins; later factories are not asked.
			if((connector = factory.createRenderer(device, controlPoint)) != null) {
				break;
			}
		}
		if(connector != null) {
			if(UpnpDeviceDiscovery.log.isLoggable(Level.FINE)) {
				UpnpDeviceDiscovery.log.fine("Found and adding UPnP device: " + device);
			}
			this.outer.devices.add(connector);
			// The callback receives the live synchronized set, not a copy.
			this.urlCallback.onDevicesUpdated(outer, this.outer.devices);
		}
	}

	@Override
	public final void remoteDeviceUpdated(Registry r, RemoteDevice d) {
		// An update goes through the add path. Whether a repeat adds a second entry depends on how
		// the freshly created objects compare for equality.
		remoteDeviceAdded(r, d);
	}
	
	@Override
	public final void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
		Device connector = null;

		for(RendererFactory factory : UpnpDeviceDiscovery.connectors) {
			// Removal builds a fresh object and removes that from the set, so it finds the stored
			// entry only if the two compare equal.
			if((connector = factory.createRenderer(device, controlPoint)) != null) {
				break;
			}
		}
		if(connector != null) {
			if(UpnpDeviceDiscovery.log.isLoggable(Level.FINE)) {
				UpnpDeviceDiscovery.log.fine("UPnP Device now offline: " + device);
			}
			this.outer.devices.remove(connector);
			this.urlCallback.onDevicesUpdated(outer, this.outer.devices);
		}
	}
}
