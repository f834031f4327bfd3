/*
 * Relays connection events to registered connection listeners and remembers a successful or
 * started login, so listeners that join late still get it. A caller must first win
 * tryMarkFirstLogin and then register with addListener. Each state change notifies the current
 * listeners once and then drops them. Failure states also forget the remembered state and reset
 * the first-login flag, so a later caller can claim it again.
 */
package com.drarara.session;

import com.drarara.ConnectionListener;
import com.drarara.messaging.model.LoginResponseMsg;
import com.drarara.messaging.model.ServerStateUpdateMsg;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * Handles login and listener events.
 * For internal use.
 *
 */
final class LoginManager implements ConnectionListener {
	private Collection<ConnectionListener> listeners;
	LibraryLoader client;
	private LoginState pendingState;
	private boolean firstLoginTaken;
	
	public LoginManager(LibraryLoader c) {
		client = c;
		listeners = new ArrayList<ConnectionListener>();
	}

	/**
	 * Atomic
	 * 
	 * @return whether this caller was the first to claim the first login
	 */
	public final synchronized boolean tryMarkFirstLogin() {
		boolean b;
		if (!firstLoginTaken) {
			// Claiming sets the flag, so only the first caller after a reset gets true.
			b = firstLoginTaken = true;
		} else {
			b = false;
		}
		return b;
	}
	
	/**
	 * Atomic
	 */
	public final synchronized void addListener(ConnectionListener l) {
		if (!firstLoginTaken) throw new IllegalStateException("Forgot to call isFirstLogin()?");
		
		Collection<ConnectionListener> newList = new ArrayList<ConnectionListener>();
		newList.addAll(listeners);
		newList.add(l);
		listeners = newList;
		
		// A listener added after SUCCESS or LOGIN_STARTED hears that state at once; after a
		// failure pendingState is null and it waits for the next event.
		if (pendingState != null) {
			notifyListener(l, pendingState);
		}
	}
	
	private void notifyListener(ConnectionListener l, LoginState state) {
		switch (state) {
		case SUCCESS:
			// For SUCCESS the response is rebuilt from the player's current state rather than from
			// a stored message, with the player's context id as the device id.
			PlaybackController p = (PlaybackController) client.source.getPlayer();
			LoginResponseMsg lr = new LoginResponseMsg();
			lr.deviceId = p.getContextId();
			lr.userId = client.source.getUserAccount().getUserId();
			lr.userImageUrl = client.source.getUserAccount().getUserImageUrl();
			lr.stateUpdate = new ServerStateUpdateMsg();
			lr.stateUpdate.playerStateUpdate = p.getPlayerState();
			lr.stateUpdate.playlistUpdates = p.getPlaylists();
			l.onLoginResponse(lr);
			break;
		case FIRST_START:
			l.onConnected();
			break;
		case LOGIN_STARTED:
			l.onClosed();
			break;
		case DENIED:
			l.onDisconnected();
			break;
		case OFFLINE:
			l.onReconnecting();
			break;
		case ERROR:
			l.onError("Ouch");
			break;
		default:
			break;
		}
	}
	
	private synchronized void setState(LoginState state) {
		// Only SUCCESS and LOGIN_STARTED are kept for late listeners; every other state clears
		// both pendingState and the first-login claim.
		if (state.equals(LoginState.SUCCESS) || state.equals(LoginState.LOGIN_STARTED)) {
			pendingState = state;
		} else {
			pendingState = null;
			firstLoginTaken  = false;
		}
		for (ConnectionListener l : listeners) notifyListener(l, state);
		// Listeners are one-shot: each one gets a single state and must register again to hear the
		// next.
		listeners.clear();
	}

	@Override
	public final void onConnected() {
		setState(LoginState.FIRST_START);
	}

	@Override
	public final void onClosed() {
		setState(LoginState.LOGIN_STARTED);
	}

	@Override
	public final void onDisconnected() {
		setState(LoginState.DENIED);
	}

	@Override
	public final void onReconnecting() {
		setState(LoginState.OFFLINE);
	}

	@Override
	public final void onLoginResponse(LoginResponseMsg msg) {
		((LocalPlayerBackend)client.source.getPlayer()).applyServerUpdate(
				msg.stateUpdate, true);
		setState(LoginState.SUCCESS);
	}

	@Override
	public final synchronized void onError(String data) {
		setState(LoginState.ERROR);
	}

	public final synchronized void onLoginDenied() {
		setState(LoginState.DENIED);
	}
}
