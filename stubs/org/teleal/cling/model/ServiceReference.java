/*
 * Stand-in for cling 1.0.5's org.teleal.cling.model.ServiceReference: names one service of one
 * device as "uuid:<udn>/<service id>".
 */
package org.teleal.cling.model;

import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UDN;

public class ServiceReference {
	private final UDN udn;
	private final UDAServiceId serviceId;

	public ServiceReference(UDN udn, UDAServiceId serviceId) {
		this.udn = udn;
		this.serviceId = serviceId;
	}

	@Override
	public String toString() {
		return udn + "/" + serviceId;
	}
}
