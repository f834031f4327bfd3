/*
 * Stand-in for cling 1.0.5's org.teleal.cling.model.meta.RemoteDevice: a device found on the
 * network with its services. createRenderer builds a stand-in media renderer (AVTransport,
 * RenderingControl and ConnectionManager) whose actions act on its RendererState.
 */
package org.teleal.cling.model.meta;

import java.net.MalformedURLException;
import java.net.URL;

import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UDN;

public class RemoteDevice {
	private final RemoteDeviceIdentity identity;
	private final DeviceDetails details;
	private final RemoteService[] services;
	private final RendererState state = new RendererState();

	public RemoteDevice(RemoteDeviceIdentity identity, DeviceDetails details, RemoteService... services) {
		this.identity = identity;
		this.details = details;
		this.services = services;
		for (RemoteService s : services) {
			s.device = this;
		}
	}

	/**
	 * A stand-in renderer with the three services of a UPnP MediaRenderer, described at
	 * http://host:49152/description.xml.
	 */
	public static RemoteDevice createRenderer(String udn, String friendlyName, String host) {
		URL descriptor;
		try {
			descriptor = new URL("http", host, 49152, "/description.xml");
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
		return new RemoteDevice(new RemoteDeviceIdentity(new UDN(udn), descriptor), new DeviceDetails(friendlyName),
				new RemoteService(new ServiceType("schemas-upnp-org", "AVTransport", 1), new UDAServiceId("AVTransport"),
						"SetAVTransportURI", "Play", "Pause", "Stop", "GetTransportInfo", "GetPositionInfo"),
				new RemoteService(new ServiceType("schemas-upnp-org", "RenderingControl", 1), new UDAServiceId("RenderingControl"),
						"SetVolume"),
				new RemoteService(new ServiceType("schemas-upnp-org", "ConnectionManager", 1), new UDAServiceId("ConnectionManager"),
						"GetProtocolInfo", "PrepareForConnection"));
	}

	public RemoteDeviceIdentity getIdentity() {
		return identity;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public RemoteService[] getServices() {
		return services;
	}

	public RemoteService findService(UDAServiceId serviceId) {
		for (RemoteService s : services) {
			if (s.getServiceId().equals(serviceId)) {
				return s;
			}
		}
		return null;
	}

	/** What the stand-in device was told by the actions run on it. */
	public RendererState getState() {
		return state;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof RemoteDevice && identity.getUdn().equals(((RemoteDevice) o).identity.getUdn());
	}

	@Override
	public int hashCode() {
		return identity.getUdn().hashCode();
	}

	@Override
	public String toString() {
		return "(RemoteDevice) " + identity.getUdn() + " " + details.getFriendlyName() + " " + identity.getDescriptorURL();
	}
}
