/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.renderingcontrol.callback.SetVolume: the
 * RenderingControl SetVolume action on the Master channel; subclasses handle failure.
 */
package org.teleal.cling.support.renderingcontrol.callback;

import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/**
 * DesiredVolume and InstanceID go as Longs here; cling wraps them as UnsignedIntegerTwoBytes and
 * UnsignedIntegerFourBytes.
 */
public abstract class SetVolume extends ActionCallback {
	private static final Logger log = Logger.getLogger(SetVolume.class.getName());

	public SetVolume(Service service, long newVolume) {
		super(new ActionInvocation(service, "SetVolume"));
		getActionInvocation().setInput("InstanceID", Long.valueOf(0));
		getActionInvocation().setInput("Channel", "Master");
		getActionInvocation().setInput("DesiredVolume", Long.valueOf(newVolume));
	}

	@Override
	public void success(ActionInvocation invocation) {
		log.fine("Executed successfully: " + invocation);
	}
}
