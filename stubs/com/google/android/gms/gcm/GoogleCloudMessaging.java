// Stand-in for Google Cloud Messaging (Play services): GoogleCloudMessaging (getInstance,
// getMessageType, register). This host has no Play services (see
// com.google.android.gms.common.GooglePlayServicesUtil), so registering fails; incoming message
// intents are typed from their "message_type" extra, a plain message when it is absent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/** The type of a received message intent: "gcm", "send_error" or "deleted_messages". */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : "gcm";
	}

	/** Registers the sender ids and returns the registration id. */
	public String register(String... senderIds) throws IOException {
		throw new IOException("SERVICE_NOT_AVAILABLE: no Google Play services on this host");
	}
}
