/*
 * Base for login sessions in which every account operation throws a RuntimeException unless a
 * subclass overrides it; login is the only method a subclass must implement.
 */
package com.drarara.session;

import com.drarara.ConnectionListener;
import com.drarara.DeviceType;
import com.drarara.ResultCallback;

import java.io.Serializable;
import java.util.Collection;
import java.util.logging.Logger;

public abstract class LoginSessionBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(LoginSessionBase.class.getName());
	
	public LoginSessionBase() {
	}
	
	/**
	 * Always throws here; ServerLoginSession overrides both getters to read its last login
	 * response.
	 */
	public String getUserId() {
		throw new RuntimeException("Not supported in this context");
	}
	public String getUserImageUrl() {
		throw new RuntimeException("Not supported in this context");
	}

	/**
	 * ServerLoginSession needs this called before login, because login reads the registration this
	 * method builds.
	 */
	public void setDeviceInfo(Collection<DeviceType> collection, String deviceName, String localId, int ddPort) {
		throw new RuntimeException("Not supported in this context");
	}

	public void signIn(String user, String password, ResultCallback<Boolean> finished) {
		throw new RuntimeException("Not supported in this context");
	}

	public void signUp(String user, String password, String first, String last, ResultCallback<Boolean> finished) {
		throw new RuntimeException("Not supported in this context");
	}

	public void signInWithFacebook(String authToken, ResultCallback<Boolean> finished) {
		throw new RuntimeException("Not supported in this context");
	}
	
	public void signInWithTempToken(String user, String token, ResultCallback<Boolean> finished) {
		throw new RuntimeException("Not supported in this context");
	}

	public void requestPasswordReset(String user) {
		throw new RuntimeException("Not supported in this context");
	}

	/**
	 * Implementations report progress through callback and return whether the login succeeded;
	 * ServerLoginSession treats the boolean as a request to log in without caches.
	 */
	public abstract boolean login(boolean forceId, ConnectionListener callback);
}
