/*
 * Stand-in for cling 1.0.5's org.teleal.cling.controlpoint.ActionCallback: one action invocation;
 * run() carries it out on the state of the service's device and calls success or failure.
 */
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RendererState;
import org.teleal.cling.model.meta.Service;

public abstract class ActionCallback implements Runnable {
	protected final ActionInvocation actionInvocation;
	protected ControlPoint controlPoint;

	protected ActionCallback(ActionInvocation actionInvocation) {
		this.actionInvocation = actionInvocation;
	}

	protected ActionCallback(ActionInvocation actionInvocation, ControlPoint controlPoint) {
		this.actionInvocation = actionInvocation;
		this.controlPoint = controlPoint;
	}

	public ActionInvocation getActionInvocation() {
		return actionInvocation;
	}

	public void setControlPoint(ControlPoint controlPoint) {
		this.controlPoint = controlPoint;
	}

	/**
	 * The action is carried out on the device's in-memory RendererState, with no network; cling
	 * instead sends a SOAP control request to the remote device.
	 */
	@Override
	public void run() {
		Service service = actionInvocation.getService();
		if (service == null) {
			failure(actionInvocation, null, "Service is null");
			return;
		}
		if (service.getAction(actionInvocation.getActionName()) == null) {
			failure(actionInvocation, new UpnpResponse(401, "Invalid Action"),
					"Error: Invalid Action: " + actionInvocation.getActionName() + " (401)");
			return;
		}
		RendererState state = service.getDevice().getState();
		RendererState.ActionFailure error = state.invoke(actionInvocation);
		if (error == null) {
			success(actionInvocation);
		} else {
			failure(actionInvocation, new UpnpResponse(500, "Internal Server Error"),
					"Error: " + error.getMessage() + " (" + error.code + ")");
		}
	}

	public abstract void success(ActionInvocation invocation);

	public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

	@Override
	public String toString() {
		return "(ActionCallback) " + actionInvocation;
	}
}
