/*
 * Stand-in for cling 1.0.5's org.teleal.cling.registry.RegistryListener: told when remote devices
 * come, change and go.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.RemoteDevice;

public interface RegistryListener {

	void remoteDeviceAdded(Registry registry, RemoteDevice device);

	void remoteDeviceUpdated(Registry registry, RemoteDevice device);

	void remoteDeviceRemoved(Registry registry, RemoteDevice device);
}
