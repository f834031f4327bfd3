/*
 * Timer task that clears the manager's serverCallTimer reference, then uploads its reachable
 * devices.
 */
package com.drarara.streamingClient;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {

	final ReachableDeviceManager target;

	RefreshTimerTask(final ReachableDeviceManager deviceStreamer) {
		target = deviceStreamer;
	}

	@Override
	public final void run() {
		target.serverCallTimer = null;
		target.uploadReachableDevices();
	}
}
