package com.drarara.android.commons.services;

import java.util.TimerTask;

final class RegistrationRetryTask extends TimerTask {

	final GCMRegistrationCallback parent;
	
	RegistrationRetryTask( GCMRegistrationCallback parent) {
		this.parent = parent;
	}
	
	@Override
	public final void run() {
		// Resends with the same id and device and retryCount plus one, so each retry gets a new
		// callback with the higher count.
		GCMIntentService.sendRegistrationIdToServer(parent.registrationId, parent.deviceId, parent.callback, parent.retryCount+1);
	}
	
}
