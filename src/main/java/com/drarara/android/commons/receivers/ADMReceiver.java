/*
 * Routes Amazon Device Messaging broadcasts to ADMIntentService, which is named in the superclass
 * constructor.
 */
package com.drarara.android.commons.receivers;

import com.amazon.device.messaging.ADMMessageReceiver;
import com.drarara.android.commons.services.ADMIntentService;

public class ADMReceiver extends ADMMessageReceiver {

	public ADMReceiver() {
		super(ADMIntentService.class);
	}

}
