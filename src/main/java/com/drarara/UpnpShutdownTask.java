/*
 * Runnable form of UpnpManager.shutdown; UpnpManager's static initialiser registers one of these.
 */
package com.drarara;

final class UpnpShutdownTask implements Runnable {

	public final void run() {
		UpnpManager.shutdown();
	}

}
