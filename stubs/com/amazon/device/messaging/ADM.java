// Stand-in for Amazon Device Messaging (ADM: isSupported, getRegistrationId, startRegister).
// This host is not an Amazon device, so ADM is not supported and nothing can be registered.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

	private final Context context;

	public ADM(Context context) {
		this.context = context;
	}

	/** Whether this device runs ADM: false here. */
	public boolean isSupported() {
		return false;
	}

	/** The registration id of this application, or null when it is not registered. */
	public String getRegistrationId() {
		return null;
	}

	/** Starts registering this application; its handler learns the result. */
	public void startRegister() {
		throw new UnsupportedOperationException("ADM is not supported on this device (" + context.getPackageName() + ")");
	}
}
