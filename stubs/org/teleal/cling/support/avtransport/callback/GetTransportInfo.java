/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.avtransport.callback.GetTransportInfo: the
 * AVTransport GetTransportInfo action; the answer goes to received.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.TransportInfo;

/**
 * InstanceID 0 is a Long here, where cling passes an UnsignedIntegerFourBytes.
 */
public abstract class GetTransportInfo extends ActionCallback {

	public GetTransportInfo(Service service) {
		super(new ActionInvocation(service, "GetTransportInfo"));
		getActionInvocation().setInput("InstanceID", Long.valueOf(0));
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, new TransportInfo(
				(String) invocation.getOutput("CurrentTransportState"),
				(String) invocation.getOutput("CurrentTransportStatus"),
				(String) invocation.getOutput("CurrentSpeed")));
	}

	public abstract void received(ActionInvocation invocation, TransportInfo transportInfo);
}
