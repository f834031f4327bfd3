/*
 * Declares the one-character keepalive token and a callback for sending it.
 */
package com.drarara.messaging;

public interface IKeepaliveSender {
	public static final String KEEPALIVE_STRING = "K";
	public static final int KEEPALIVE_LENGTH = KEEPALIVE_STRING.length();

	void sendKeepalive();
}
