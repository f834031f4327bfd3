/*
 * Callback contract for connection lifecycle events, including reconnect attempts, errors passed
 * as text and the login response.
 */
package com.drarara;

import com.drarara.messaging.model.LoginResponseMsg;

/**
 * Interface to listen for connection events.
 *
 */
public interface ConnectionListener {
	void onConnected();
	void onDisconnected();
	void onReconnecting();
	void onError(String error);
	void onLoginResponse(final LoginResponseMsg response);
	void onClosed();
}
