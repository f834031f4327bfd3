/*
 * Stand-in for cling 1.0.5's org.teleal.cling.controlpoint.ControlPoint: runs actions on the
 * registry's stand-in devices, one after another on its own thread, as cling runs them
 * asynchronously; search() announces the registered devices to the registry listeners.
 */
package org.teleal.cling.controlpoint;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.teleal.cling.registry.Registry;

public class ControlPoint {
	private final Registry registry;
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "cling-control-point");
			t.setDaemon(true);
			return t;
		}
	});

	public ControlPoint(Registry registry) {
		this.registry = registry;
	}

	public Registry getRegistry() {
		return registry;
	}

	public void execute(ActionCallback callback) {
		callback.setControlPoint(this);
		executor.execute(callback);
	}

	public void search() {
		registry.announceDevices();
	}

	public void shutdown() {
		executor.shutdown();
	}
}
