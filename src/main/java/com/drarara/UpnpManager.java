/*
 * Holds the process-wide UPnP service and defers work until it exists. whenAvailable either runs a
 * callback at once or parks it. setService runs every parked callback with the new service, clears
 * the list, then stores the service. shutdown stops and clears the service, then runs the
 * registered shutdown tasks. All state is static, and the mutators share the class lock.
 */
package com.drarara;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import com.drarara.logging.LogFormatter;
import org.teleal.cling.UpnpService;

public final class UpnpManager {
	private static final Logger log = Logger.getLogger(UpnpManager.class.getName());
	private static UpnpService upnpService;
	private static final List<ResultCallback<UpnpService>> pendingCallbacks;
	private static final Collection<Runnable> shutdownTasks;

	static {
		// Hands a UpnpShutdownTask to ReentrantGate.INSTANCE as soon as the class is initialised.
		ReentrantGate.INSTANCE.defer(new UpnpShutdownTask());
		upnpService = null;
		pendingCallbacks = new ArrayList<ResultCallback<UpnpService>>();
		shutdownTasks = new ArrayList<Runnable>();
	}

	private UpnpManager() {}

	public static synchronized void setService(UpnpService service) {
		// Callbacks run synchronously while the class lock is held, so a slow callback blocks
		// every other caller.
		for (ResultCallback<UpnpService> callback : pendingCallbacks) {
			callback.callFinished(service);
		}
		pendingCallbacks.clear();
		upnpService = service;
	}

	public static synchronized void whenAvailable(ResultCallback<UpnpService> c) {
		if (upnpService == null) {
			pendingCallbacks.add(c);
		} else {
			c.callFinished(upnpService);
		}
	}

	public static synchronized void addShutdownTask(Runnable r) {
		shutdownTasks.add(r);
	}

	public static void shutdown() {
		// Any Throwable, from the service or from a task, is logged and ends the loop, so later
		// tasks are skipped.
		try {
			log.info("shutting down UPnP discovery");
			if (upnpService != null) {
				upnpService.shutdown();
				upnpService = null;
			}
			for (Runnable r : shutdownTasks) {
				r.run();
			}
		} catch (final Throwable t) {
			LogFormatter.logSevere(log, t, "Error shutting down UPnP Service!");
		}
	}
}
