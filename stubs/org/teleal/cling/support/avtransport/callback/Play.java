/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.avtransport.callback.Play: the AVTransport Play action; subclasses handle failure.
 */
package org.teleal.cling.support.avtransport.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * InstanceID goes as a Long, not cling's UnsignedIntegerFourBytes; Speed "1" is cling's default.
 */
public abstract class Play extends ActionCallback {
	private static final Logger log = Logger.getLogger(Play.class.getName());

	public Play(Service service) {
		super(new ActionInvocation(service, "Play"));
		getActionInvocation().setInput("InstanceID", Long.valueOf(0));
		getActionInvocation().setInput("Speed", "1");
	}

	@Override
	public void success(ActionInvocation invocation) {
		log.fine("Execution successful: " + invocation);
	}
}
