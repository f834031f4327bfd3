/*
 * Stream source with nothing to read: readBytes returns null at once, which ends ProviderReader's
 * loop, getLink returns null, and stop does nothing.
 */
package com.drarara.streambuffer;

import com.drarara.StreamInfo;
import com.drarara.StreamSource;

class NullStreamProvider implements StreamSource {

	@Override
	public final byte[] readBytes() {
		return null;
	}

	@Override
	public final void stop() {
	}

	@Override
	public String toString() {
		return NullStreamProvider.class.getSimpleName();
	}

	@Override
	public final StreamInfo getLink() {
		return null;
	}

}
