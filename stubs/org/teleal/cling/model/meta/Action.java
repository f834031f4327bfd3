/*
 * Stand-in for cling 1.0.5's org.teleal.cling.model.meta.Action: an action a service offers.
 */
package org.teleal.cling.model.meta;

public class Action {
	private final String name;

	public Action(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
