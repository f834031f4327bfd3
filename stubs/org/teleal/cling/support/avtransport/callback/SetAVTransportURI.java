/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.avtransport.callback.SetAVTransportURI: the
 * AVTransport SetAVTransportURI action with the URI and its DIDL-Lite metadata.
 */
package org.teleal.cling.support.avtransport.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * InstanceID 0 is sent as a Long here, whereas cling sends an UnsignedIntegerFourBytes.
 */
public abstract class SetAVTransportURI extends ActionCallback {
	private static final Logger log = Logger.getLogger(SetAVTransportURI.class.getName());

	public SetAVTransportURI(Service service, String uri, String metadata) {
		super(new ActionInvocation(service, "SetAVTransportURI"));
		getActionInvocation().setInput("InstanceID", Long.valueOf(0));
		getActionInvocation().setInput("CurrentURI", uri);
		getActionInvocation().setInput("CurrentURIMetaData", metadata);
	}

	@Override
	public void success(ActionInvocation invocation) {
		log.fine("Execution successful: " + invocation);
	}
}
