/*
 * Client that sends streaming messages and exposes its current stream session.
 */
package com.drarara;

import com.drarara.messaging.control.StreamingClientMessage;
import com.drarara.playback.StreamSession;

public interface StreamingClient {

	void send(final StreamingClientMessage message);
	StreamSession getSession();

}
