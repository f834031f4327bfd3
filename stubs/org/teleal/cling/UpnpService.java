/*
 * Stand-in for cling 1.0.5's org.teleal.cling.UpnpService (not served by any registry): the UPnP
 * stack as the project uses it, a control point and a registry of renderer devices.
 */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface UpnpService {

	ControlPoint getControlPoint();

	Registry getRegistry();

	void shutdown();
}
