// Stand-in for the Facebook SDK login: shrunk name of an error reported by Facebook.
package com.facebook.a;

public class f extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public f(String message) {
		super(message);
	}
}
