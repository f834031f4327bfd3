// Stand-in for the Facebook SDK login: shrunk name of the error of the login dialog.
package com.facebook.a;

public class a_2 extends Exception {

	private static final long serialVersionUID = 1L;

	public a_2(String message) {
		super(message);
	}
}
