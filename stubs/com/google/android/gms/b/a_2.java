// Stand-in for Google Cloud Messaging (Play services), shrunk name of GoogleCloudMessaging
// (getInstance, getMessageType, register). This host has no Play services (see
// com.google.android.gms.common.g), so registering fails; incoming message intents are typed
// from their "message_type" extra, a plain message when it is absent.
package com.google.android.gms.b;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class a_2 {

	private static a_2 instance;

	private a_2() {
	}

	public static synchronized a_2 a(Context context) {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	/** The type of a received message intent: "gcm", "send_error" or "deleted_messages". */
	public String a(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : "gcm";
	}

	/** Registers the sender ids and returns the registration id. */
	public String a(String... senderIds) throws IOException {
		throw new IOException("SERVICE_NOT_AVAILABLE: no Google Play services on this host");
	}
}
