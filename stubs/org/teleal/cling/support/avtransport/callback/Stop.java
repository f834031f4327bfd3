/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.avtransport.callback.Stop: the AVTransport Stop action; subclasses handle failure.
 */
package org.teleal.cling.support.avtransport.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * InstanceID 0 is a Long here; cling passes an UnsignedIntegerFourBytes.
 */
public abstract class Stop extends ActionCallback {
	private static final Logger log = Logger.getLogger(Stop.class.getName());

	public Stop(Service service) {
		super(new ActionInvocation(service, "Stop"));
		getActionInvocation().setInput("InstanceID", Long.valueOf(0));
	}

	@Override
	public void success(ActionInvocation invocation) {
		log.fine("Execution successful: " + invocation);
	}
}
