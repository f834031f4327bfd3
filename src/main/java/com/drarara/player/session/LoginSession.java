package com.drarara.player.session;

import com.drarara.session.LoginSessionBase;
import com.drarara.messaging.IMessageHubConnector;
import com.drarara.messaging.model.LoginResponseMsg;

/**
 * Login session information for the currently logged in user. A player is associated with a login session.
 */
public interface LoginSession {

	/**
	 * The getter returns a boxed Long, while the setter takes a primitive long.
	 */
	public abstract Long getSessionId();

	public abstract void setSessionId(long sessionId);

	/**
	 * Delivers a login response together with the message hub connector.
	 */
	public abstract void onLogin(LoginResponseMsg newLogin, IMessageHubConnector hub);

	/**
	 * Called when the user logs out
	 */
	public abstract void onLogout();

	/**
	 * @return the player associated with this login session
	 */
	public abstract PlayerStateSource getPlayer();

	/**
	 * Gives the account data behind this session as the shared LoginSessionBase type.
	 */
	public abstract LoginSessionBase getUserAccount();

}
