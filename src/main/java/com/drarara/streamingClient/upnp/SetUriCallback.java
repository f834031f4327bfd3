/*
 * Sets the transport URI and DIDL metadata on a renderer. Only when the device accepts them does
 * it queue a Play on the same renderer's AVTransport service, so playback never starts on an unset
 * URI.
 */
package com.drarara.streamingClient.upnp;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.SetAVTransportURI;

final class SetUriCallback extends SetAVTransportURI {
	final UpnpRenderer owner;
	/**
	 * Used only for the log line; the device receives the transport URI passed to the superclass.
	 */
	final String uri;
	SetUriCallback(UpnpRenderer renderer,  Service service, String transportUri, String metadata, String uri) {
		super(service, transportUri, metadata);
		this.owner = renderer;
		this.uri = uri;
	}

	@Override
	public final void success(ActionInvocation invocation) {
		// The superclass handling runs first, then Play is queued on the renderer's control point.
		super.success(invocation);
		UpnpRenderer.log.info("playing on UPnP: " + uri);
		PlayCallback play = new PlayCallback(owner, owner.avTransportService);
		owner.controlPoint.execute(play);
	}

	@Override
	public final void failure(ActionInvocation inv, UpnpResponse resp, String msg) {
		UpnpRenderer.log.severe("Error playing on UPnP!" + msg);
	}
}
