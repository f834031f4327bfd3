/*
 * Sink that a stream channel sends to, and that can be detached from a channel.
 */
package com.drarara;

import java.io.IOException;

public interface StreamSink {

	void send(final StreamChannel channel) throws IOException;

	void remove(final StreamChannel stream);

}
