/*
 * Cling Play action for a renderer's AVTransport service. The only added behavior is logging a
 * failed call through the owning renderer's logger; success keeps the library default.
 */
package com.drarara.streamingClient.upnp;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.Play;

final class PlayCallback extends Play {
	final UpnpRenderer owner;
	PlayCallback(UpnpRenderer renderer,  Service service) {
		super(service);
		this.owner = renderer;
	}
	@Override
	public final void failure(ActionInvocation inv, UpnpResponse resp, String msg) {
		owner.log.severe("Error trying to render UPnP: " + msg);
	}
}
