package com.drarara.streamingClient.upnp;

import com.drarara.DeviceType;
import com.drarara.Lease;
import com.drarara.playback.StreamSession;
import com.drarara.streamingClient.BaseDevice;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * this is a device that:
 * 		- is found on the local wifi using UPnP Service discovery
 * 		- can be streamed to via UPnP Rendering control
 * 
 *
 */

public final class UpnpStreamSource extends BaseDevice {
	protected UpnpRenderer renderer;
	private RemoteDevice device;
	private ControlPoint controlPoint;
	
	UpnpStreamSource(DeviceType deviceRole, RemoteDevice device, ControlPoint controlPoint) {
		// The store id is the device UDN. The IP is the host of its descriptor URL.
		super(device.getIdentity().getUdn().getIdentifierString(), deviceRole);
		this.name = device.getDetails().getFriendlyName();
		this.ip = device.getIdentity().getDescriptorURL().getHost();
		this.device = device;
		this.controlPoint = controlPoint;
	}
	
	@Override
	public final synchronized StreamSession getConnectionState() {
		if(renderer == null) {
			renderer = new UpnpRenderer(controlPoint, this.device, this.id);
		}
		return renderer;
	}
	
	@Override
	public final Lease getQueueState() {
		// UPnP needs no lease. Always return null
		return null;
	}
	
	public static RendererFactory createDefault() {
		return new UpnpRendererFactory();
	}
}
