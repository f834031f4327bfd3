/*
 * Stand-in for cling 1.0.5's org.teleal.cling.model.action.ActionInvocation: an action name on a
 * service with its input and output argument values.
 */
package org.teleal.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Service;

public class ActionInvocation {
	private final Service service;
	private final String actionName;
	private final Map<String, Object> input = new LinkedHashMap<String, Object>();
	private final Map<String, Object> output = new LinkedHashMap<String, Object>();

	public ActionInvocation(Service service, String actionName) {
		this.service = service;
		this.actionName = actionName;
	}

	public Service getService() {
		return service;
	}

	public String getActionName() {
		return actionName;
	}

	/**
	 * Any name and value are stored unchecked; cling checks the name against the action's input
	 * arguments and wraps the value.
	 */
	public void setInput(String name, Object value) {
		input.put(name, value);
	}

	public Object getInput(String name) {
		return input.get(name);
	}

	public void setOutput(String name, Object value) {
		output.put(name, value);
	}

	public Object getOutput(String name) {
		return output.get(name);
	}

	@Override
	public String toString() {
		return "(ActionInvocation) " + actionName + " " + input;
	}
}
