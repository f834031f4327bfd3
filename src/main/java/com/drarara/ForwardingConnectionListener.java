/*
 * Passes each connection event on to an optional delegate, and drops the event silently while
 * delegate is null. Only onLoginResponse is left overridable, so subclasses can intercept the
 * login reply while the other five events always forward unchanged.
 */
package com.drarara;

import com.drarara.messaging.model.LoginResponseMsg;

public abstract class ForwardingConnectionListener implements ConnectionListener {

	/**
	 * Assigned by subclasses and checked for null on every event, so it may be set or cleared at
	 * any time.
	 */
	protected ConnectionListener delegate;

	@Override
	public final void onConnected() {
		if (delegate != null) {
			delegate.onConnected();
		}
	}

	@Override
	public final void onClosed() {
		if (delegate != null) {
			delegate.onClosed();
		}
	}
	
	@Override
	public final void onDisconnected() {
		if (delegate != null) {
			delegate.onDisconnected();
		}
	}


	@Override
	public final void onReconnecting() {
		if (delegate != null) {
			delegate.onReconnecting();
		}
	}
	
	@Override
	public void onLoginResponse(final LoginResponseMsg response) {
		if (delegate != null) {
			delegate.onLoginResponse(response);
		}
	}

	@Override
	public final void onError(final String error) {
		if (delegate != null) {
			delegate.onError(error);
		}
	}

}
