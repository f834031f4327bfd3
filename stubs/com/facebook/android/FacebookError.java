// Stand-in for the Facebook SDK login: FacebookError, an error reported by Facebook.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
