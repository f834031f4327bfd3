/*
 * Stand-in for cling 1.0.5's org.teleal.cling.UpnpServiceImpl: a UpnpService with no network.
 * Its registry holds the stand-in renderers a run adds (Registry.addDevice, or the system
 * property com.drarara.upnp.standInRenderers, a comma separated list of friendly names).
 */
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

public class UpnpServiceImpl implements UpnpService {
	private final Registry registry = new Registry();
	private final ControlPoint controlPoint = new ControlPoint(registry);

	public UpnpServiceImpl() {
		String names = System.getProperty("com.drarara.upnp.standInRenderers", "");
		int n = 0;
		for (String name : names.split(",")) {
			if (name.trim().length() > 0) {
				registry.addDevice(RemoteDevice.createRenderer("stand-in-renderer-" + (++n), name.trim(), "127.0.0.1"));
			}
		}
	}

	@Override
	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	@Override
	public Registry getRegistry() {
		return registry;
	}

	@Override
	public void shutdown() {
		registry.shutdown();
		controlPoint.shutdown();
	}
}
