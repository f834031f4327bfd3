/*
 * Runs one stored shutdown task on request, and does nothing while no task is stored.
 */
package com.drarara;

import java.util.logging.Logger;

public class ShutdownRunner {

	private static Runnable shutdownTask;
	private static final Logger log = Logger.getLogger(ShutdownRunner.class.getName());

	public static void runShutdown() {
		if (shutdownTask != null) {
			shutdownTask.run();
		}
	}

}
