// Stand-in for the Connect SDK: the session of media launched on a device, which closeMedia ends.
package com.connectsdk.service.sessions;

public class LaunchSession {

	private final String sessionId;

	public LaunchSession(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}
}
