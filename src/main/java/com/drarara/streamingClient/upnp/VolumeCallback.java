/*
 * Cling SetVolume action that UpnpRenderer queues for its RenderingControl service. Unlike the
 * pause, play and stop callbacks, it does not log a rejected volume change anywhere.
 */
package com.drarara.streamingClient.upnp;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;

/**
 * sets the volume on a UPnP renderer
 */
final class VolumeCallback extends SetVolume {
	final UpnpRenderer owner;
	VolumeCallback(UpnpRenderer renderer, Service service, long desiredVolume) {
		super(service, desiredVolume);
		this.owner = renderer;
	}
	
	// failures are ignored
	@Override
	public final void failure(ActionInvocation inv, UpnpResponse resp, String msg) {
	}
}
