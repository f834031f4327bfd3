// Stand-in for Amazon Device Messaging: the base of the application's ADM message handler, an
// IntentService that hands each intent to the callback its extras name (registration_id,
// unregistered, error) or, otherwise, to onMessage.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

	protected ADMMessageHandlerBase(String className) {
		super(className);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent.hasExtra("error")) {
			onRegistrationError(intent.getStringExtra("error"));
		} else if (intent.hasExtra("unregistered")) {
			onUnregistered(intent.getStringExtra("unregistered"));
		} else if (intent.hasExtra("registration_id")) {
			onRegistered(intent.getStringExtra("registration_id"));
		} else {
			onMessage(intent);
		}
	}

	protected abstract void onMessage(Intent intent);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);
}
