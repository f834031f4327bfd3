/*
 * Receives hub messages and newly available stream sources.
 */
package com.drarara;

import com.drarara.messaging.control.StreamingHubMessage;

public interface StreamingHubListener {

	void onHubMessage(StreamingHubMessage hubMsg);
	void onSource(StreamSource source);

}
