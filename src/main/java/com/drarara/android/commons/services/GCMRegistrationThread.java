/*
 * Performs GCM registration off the calling thread. It registers with the sender id, passes the id
 * to sendRegistrationIdToServer with retry count 0, then stores it locally.
 */
package com.drarara.android.commons.services;

import android.content.Context;

import com.drarara.ResultCallback;

import java.io.IOException;

final class GCMRegistrationThread extends Thread {

	final Context context;
	final Long deviceId;
	final ResultCallback callback;
	final String accountName;
	
	GCMRegistrationThread( Context context, Long deviceId, ResultCallback callback, String accountName) {
		super();
		this.context = context;
		this.deviceId = deviceId;
		this.callback = callback;
		this.accountName = accountName;
	}
	
	@Override
	public final void run() {
		try {
			com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(context);
			final String regid = gcm.register("YOUR_GCM_SENDER_ID");
			GCMIntentService.sendRegistrationIdToServer( regid, deviceId, callback, 0);
			GCMIntentService.storeRegistrationId( context, regid, accountName);
		} catch (IOException ex) {
			// A failed register reports false with no retry; retries apply only to the server
			// send.
			callback.callFinished(false);
		}
	}
	
}
