package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

/**
 * Reply to a sign-in attempt carrying a token, error text, redirect URL and user id; the two flag
 * accessors treat a null flag as false, so a reply that omits accessDenied or alreadyExists reads
 * as neither.
 */
public class SignInResponseMsg {
	@Expose
	public String token;
	@Expose
	public String error;
	@Expose
	public String redirectUrl;
	@Expose
	private Boolean accessDenied;
	@Expose
	private Boolean alreadyExists;
	@Expose
	public String userId;

	public void setAccessDenied(Boolean accessDenied) {
		this.accessDenied = accessDenied;
	}

	public boolean isAccessDenied() {
		return accessDenied != null && accessDenied;
	}

	public void setAccountAlreadyExists(Boolean alreadyExists) {
		this.alreadyExists = alreadyExists;
	}

	public boolean accountAlreadyExists() {
		return alreadyExists != null && alreadyExists;
	}
}
