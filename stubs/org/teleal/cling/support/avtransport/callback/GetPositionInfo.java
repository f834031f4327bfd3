/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.avtransport.callback.GetPositionInfo: the
 * AVTransport GetPositionInfo action; the answer goes to received.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.PositionInfo;

/**
 * InstanceID 0 is a Long here, not cling's UnsignedIntegerFourBytes.
 */
public abstract class GetPositionInfo extends ActionCallback {

	public GetPositionInfo(Service service) {
		super(new ActionInvocation(service, "GetPositionInfo"));
		getActionInvocation().setInput("InstanceID", Long.valueOf(0));
	}

	@Override
	public void success(ActionInvocation invocation) {
		received(invocation, new PositionInfo(
				((Number) invocation.getOutput("Track")).longValue(),
				(String) invocation.getOutput("TrackDuration"),
				(String) invocation.getOutput("TrackMetaData"),
				(String) invocation.getOutput("TrackURI"),
				(String) invocation.getOutput("RelTime")));
	}

	public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
