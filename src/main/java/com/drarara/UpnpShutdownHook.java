/*
 * Runnable that triggers UpnpManager.shutdown when run.
 */
package com.drarara;

final class UpnpShutdownHook implements Runnable {

	public final void run() {
		UpnpManager.shutdown();
	}

}
