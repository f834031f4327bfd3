/*
 * Channel that creates a PipedRelay to its URL on first getOwner() call and drops it on release().
 * setUrl keeps the current URL when either URL is a prefix of the other; otherwise it switches,
 * and an active relay is released first.
 */
package com.drarara.streambuffer;

import com.drarara.StreamChannel;

public final class RelayChannel extends BaseReceiver {
	protected String url;
	protected HttpRelayUploader relay;
	protected long position;

	public RelayChannel(String url, long position) {
		super(-1L);
		this.url = url;
		this.position = position;
	}

	@Override
	public final void release() {
		if (relay != null) {
			relay.stop();
		}
		relay = null;
	}

	@Override
	public final StreamChannel getOwner() {
		if (relay == null) {
			relay = new PipedRelay(url);
		}
		return relay;
	}

	public final void setUrl(String url) {
		if (url == null) {
			return;
		}
		if (this.url == null) {
			this.url = url;
		} else if (this.url.startsWith(url) || url.startsWith(this.url)) {
			// one URL extends the other, keep the current one
		} else {
			if (relay != null && relay.isActive()) {
				// After release, the next getOwner call builds a relay for the new URL.
				release();
				this.url = url;
			} else {
				this.url = url;
			}
		}
	}

}
