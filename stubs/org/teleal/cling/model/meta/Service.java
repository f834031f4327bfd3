/*
 * Stand-in for cling 1.0.5's org.teleal.cling.model.meta.Service: a service of a device, with its
 * type, id and the actions it offers.
 */
package org.teleal.cling.model.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.ServiceReference;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDAServiceId;

public abstract class Service {
	private final ServiceType serviceType;
	private final UDAServiceId serviceId;
	private final Map<String, Action> actions = new LinkedHashMap<String, Action>();
	RemoteDevice device;

	/**
	 * Actions are built from names alone, with no arguments or state variables, whereas cling's
	 * Service takes Action and StateVariable arrays.
	 */
	protected Service(ServiceType serviceType, UDAServiceId serviceId, String... actionNames) {
		this.serviceType = serviceType;
		this.serviceId = serviceId;
		for (String name : actionNames) {
			actions.put(name, new Action(name));
		}
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public UDAServiceId getServiceId() {
		return serviceId;
	}

	public Action getAction(String name) {
		return actions.get(name);
	}

	public RemoteDevice getDevice() {
		return device;
	}

	public ServiceReference getReference() {
		return new ServiceReference(device.getIdentity().getUdn(), serviceId);
	}

	@Override
	public String toString() {
		return "(" + getClass().getSimpleName() + ") " + serviceType;
	}
}
