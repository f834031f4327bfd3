/*
 * Login outcomes that LoginManager maps onto ConnectionListener callbacks.
 */
package com.drarara.session;

enum LoginState {
	SUCCESS,
	FIRST_START,
	LOGIN_STARTED,
	DENIED,
	OFFLINE,
	ERROR
}
