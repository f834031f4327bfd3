/*
 * Reports the outcome of one registration send to the result callback and retries the send on
 * failure.
 */
package com.drarara.android.commons.services;

import com.drarara.ResultCallback;
import com.drarara.util.HttpCallback;

import java.io.IOException;
import java.util.Timer;

final class GCMRegistrationCallback extends HttpCallback {

	final ResultCallback callback;
	final int retryCount;
	final String registrationId;
	final Long deviceId;
	
	GCMRegistrationCallback( ResultCallback callback, int retryCount, final String registrationId, Long deviceId) {
		this.callback = callback;
		this.retryCount = retryCount;
		this.registrationId = registrationId;
		this.deviceId = deviceId;
	}
	
	@Override
	public final void success( String response) {
		GCMIntentService.logger.info("GCM info successfully transmitted to server.");
		callback.callFinished(true);
	}
	
	@Override
	public final void error( IOException e) {
		// Retries after 2000 ms while retryCount is below 6. Starting from 0, that allows up to
		// seven sends, and a failure of the send with count 6 reports false.
		if (retryCount < 6) {
			GCMIntentService.logger.warning("Error transmitting GCM info to server. Retrying...");
			// Each retry gets its own Timer, which RegistrationRetryTask cancels once it runs.
			Timer timer = new Timer( "Timer_retrySendGCMToServer");
			timer.schedule( new RegistrationRetryTask( this, timer), 2000);
		} else {
			GCMIntentService.logger.severe("Unable to transmit reg id to server! assuming GCM not working...");
			callback.callFinished(false);
		}
	}

}
