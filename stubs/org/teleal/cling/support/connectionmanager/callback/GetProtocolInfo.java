/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.connectionmanager.callback.GetProtocolInfo:
 * the ConnectionManager GetProtocolInfo action; the sink and source lists go to received.
 */
package org.teleal.cling.support.connectionmanager.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.ProtocolInfos;

/**
 * A missing Sink or Source reaches received as an empty list here; cling passes null.
 */
public abstract class GetProtocolInfo extends ActionCallback {

	public GetProtocolInfo(Service service) {
		super(new ActionInvocation(service, "GetProtocolInfo"));
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation,
				new ProtocolInfos((String) invocation.getOutput("Sink")),
				new ProtocolInfos((String) invocation.getOutput("Source")));
	}

	public abstract void received(ActionInvocation invocation, ProtocolInfos sinkProtocolInfos,
			ProtocolInfos sourceProtocolInfos);
}
