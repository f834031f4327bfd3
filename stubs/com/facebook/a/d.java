// Stand-in for the Facebook SDK login: shrunk name of the listener of an authorisation
// (complete, cancel, dialog error, Facebook error).
package com.facebook.a;

public interface d {

	/** The authorisation completed; the token is then available from the app object. */
	void a();

	/** The user cancelled. */
	void b();

	void a(a_2 error);

	void a(f error);
}
