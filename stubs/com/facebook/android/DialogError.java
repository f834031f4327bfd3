// Stand-in for the Facebook SDK login: DialogError, the error of the login dialog.
package com.facebook.android;

public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
