/*
 * Stand-in for cling 1.0.5's org.teleal.cling.registry.Registry: the remote devices known to the
 * UPnP service and the listeners told about them. A run adds a stand-in renderer with
 * addDevice(RemoteDevice.createRenderer(...)); while the registry is paused, listeners are not told.
 * The stand-in has no local devices of its own.
 */
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.teleal.cling.model.meta.RemoteDevice;

public class Registry {
	private final Set<RemoteDevice> devices = new LinkedHashSet<RemoteDevice>();
	private final List<RegistryListener> listeners = new ArrayList<RegistryListener>();
	private boolean paused;

	public synchronized void addListener(RegistryListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(RegistryListener listener) {
		listeners.remove(listener);
	}

	public void addDevice(RemoteDevice device) {
		boolean added;
		synchronized (this) {
			added = devices.add(device);
		}
		for (RegistryListener l : listenersToTell()) {
			if (added) {
				l.remoteDeviceAdded(this, device);
			} else {
				l.remoteDeviceUpdated(this, device);
			}
		}
	}

	public void removeDevice(RemoteDevice device) {
		boolean removed;
		synchronized (this) {
			removed = devices.remove(device);
		}
		if (removed) {
			for (RegistryListener l : listenersToTell()) {
				l.remoteDeviceRemoved(this, device);
			}
		}
	}

	public synchronized List<RemoteDevice> getRemoteDevices() {
		return new ArrayList<RemoteDevice>(devices);
	}

	public void removeAllRemoteDevices() {
		for (RemoteDevice d : getRemoteDevices()) {
			removeDevice(d);
		}
	}

	public void removeAllLocalDevices() {
		// the stand-in offers no local devices
	}

	/** The answer to a search: every known device is announced to the listeners. */
	public void announceDevices() {
		for (RemoteDevice d : getRemoteDevices()) {
			for (RegistryListener l : listenersToTell()) {
				l.remoteDeviceAdded(this, d);
			}
		}
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	public synchronized void shutdown() {
		listeners.clear();
		devices.clear();
	}

	private synchronized List<RegistryListener> listenersToTell() {
		return paused ? new ArrayList<RegistryListener>() : new ArrayList<RegistryListener>(listeners);
	}
}
