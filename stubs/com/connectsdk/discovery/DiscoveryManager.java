// Stand-in for the Connect SDK: the discovery manager (init, getInstance, setCapabilityFilters,
// addListener, start, stop). Nothing is searched on the network: a run adds stand-in devices with
// addDevice, and while discovery is started each device that passes the filters is announced to
// the listeners.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager {

	private static DiscoveryManager instance;

	private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<DiscoveryManagerListener>();
	private final List<ConnectableDevice> devices = new CopyOnWriteArrayList<ConnectableDevice>();
	private volatile List<CapabilityFilter> filters = Collections.emptyList();
	private boolean started;

	private DiscoveryManager() {
	}

	/** Makes the shared manager; later calls keep the first one. */
	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new DiscoveryManager();
		}
	}

	public static synchronized DiscoveryManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Call DiscoveryManager.init(Context) first");
		}
		return instance;
	}

	/** Only devices that pass one of the filters are announced; with none, every device is. */
	public void setCapabilityFilters(CapabilityFilter... filters) {
		this.filters = Arrays.asList(filters.clone());
	}

	public void addListener(DiscoveryManagerListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Starts discovery: the devices present are announced. A started discovery stays as it is. */
	public void start() {
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
		}
		for (ConnectableDevice device : devices) {
			announce(device);
		}
	}

	public synchronized void stop() {
		started = false;
	}

	/** A stand-in device appears on the network; it is announced if discovery is started. */
	public void addDevice(ConnectableDevice device) {
		devices.add(device);
		synchronized (this) {
			if (!started) {
				return;
			}
		}
		announce(device);
	}

	private void announce(ConnectableDevice device) {
		if (!passes(device)) {
			return;
		}
		for (DiscoveryManagerListener listener : listeners) {
			listener.onDeviceAdded(this, device);
		}
	}

	private boolean passes(ConnectableDevice device) {
		List<CapabilityFilter> current = filters;
		if (current.isEmpty()) {
			return true;
		}
		for (CapabilityFilter filter : current) {
			if (filter.matches(device)) {
				return true;
			}
		}
		return false;
	}
}
