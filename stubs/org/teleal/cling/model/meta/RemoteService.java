/*
 * Stand-in for cling 1.0.5's org.teleal.cling.model.meta.RemoteService: a service of a device
 * found on the network.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDAServiceId;

public class RemoteService extends Service {

	public RemoteService(ServiceType serviceType, UDAServiceId serviceId, String... actionNames) {
		super(serviceType, serviceId, actionNames);
	}
}
