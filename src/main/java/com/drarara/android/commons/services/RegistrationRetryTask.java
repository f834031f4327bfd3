/*
 * Runs one delayed retry of a failed registration send and reuses the parent callback's id, device
 * id and result callback.
 */
package com.drarara.android.commons.services;

import java.util.Timer;
import java.util.TimerTask;

final class RegistrationRetryTask extends TimerTask {

	final GCMRegistrationCallback parent;
	final Timer timer;
	
	RegistrationRetryTask( GCMRegistrationCallback parent, Timer timer) {
		this.parent = parent;
		this.timer = timer;
	}
	
	@Override
	public final void run() {
		// one-shot: the timer is cancelled so that its thread ends
		timer.cancel();
		// The retry count goes up by one, so the new GCMRegistrationCallback can stop once the
		// limit is reached.
		GCMIntentService.sendRegistrationIdToServer(parent.registrationId, parent.deviceId, parent.callback, parent.retryCount+1);
	}
	
}
