/*
 * ErrorListener that holds a single HttpRelayUploader and declares no methods of its own.
 */
package com.drarara.streambuffer;

final class RelayLink implements ErrorListener {
	final HttpRelayUploader receiver;

	RelayLink(HttpRelayUploader relay) {
		receiver = relay;
	}
}
