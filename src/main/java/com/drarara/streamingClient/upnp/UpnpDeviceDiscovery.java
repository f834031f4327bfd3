package com.drarara.streamingClient.upnp;

import com.drarara.Device;
import com.drarara.DeviceListListener;
import com.drarara.playback.PlayerControl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.logging.Logger;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.RegistryListener;

/**
 * this class resolves UPnP devices by using Cling.
 * the {@link UpnpService} is <i>the</i> way to interact with the upnp system.
 */
public class UpnpDeviceDiscovery implements PlayerControl {
	static final Logger log = Logger.getLogger(UpnpDeviceDiscovery.class.getName());
	
	/**
	 * Factories are asked in order, and the first non-null device wins. The same order applies to
	 * adding and removing.
	 */
	static final RendererFactory[] connectors;
	static {
		connectors = new RendererFactory[] {
				UpnpStreamSource.createDefault()
		};
	}
	
	/**
	 * A synchronized set: registry callbacks change it while the callback receives the same
	 * collection.
	 */
	protected Collection<Device> devices = Collections.synchronizedSet(new HashSet<Device>());
	RegistryListener registryListener;
	/**
	 * the service we use for all our upnp communication
	 */
	UpnpService upnpService;

	public UpnpDeviceDiscovery(UpnpService upnpService) {
		registryListener = null;
		this.upnpService = upnpService;
	}

	@Override
	public final void setUrlCallback(DeviceListListener urlCallback) {
		// start looking for players
		ControlPoint controlPoint = this.upnpService.getControlPoint();
		// Only one listener stays registered. A new callback replaces the previous listener.
		if(registryListener != null) {
			controlPoint.getRegistry().removeListener(registryListener);
		}
		registryListener = new UpnpDeviceListener(this, controlPoint, urlCallback);
		upnpService.getRegistry().addListener(registryListener);
		// The search goes out after the listener is added, so replies reach the new listener.
		controlPoint.search();
	}

	/**
	 * removes all known devices and shuts the UPnP service down
	 */
	@Override
	public final void start() {
		// Each step checks upnpService for null, so this does nothing without a service.
		if(this.upnpService != null) {
			this.upnpService.getRegistry().removeAllLocalDevices();
			this.upnpService.getRegistry().removeAllRemoteDevices();
		}
		if(this.registryListener != null && this.upnpService != null) {
			this.upnpService.getRegistry().removeListener(this.registryListener);
		}
		if(this.upnpService != null) {
			this.upnpService.shutdown();
		}
	}
	
	@Override public final void pause() {}

	@Override
	public final void resume() {
		if(this.upnpService != null) {
			// A new search finds devices that appeared while paused.
			this.upnpService.getControlPoint().search();
		}
	}
}
