package com.drarara.android.commons.playerui;

/**
 * Delivers an error message to onError on the thread chosen by AsyncCallback.
 */
final class ErrorRunnable implements Runnable {
	
	final AsyncCallback<?> callback;
	final String message;
	
	ErrorRunnable(AsyncCallback<?> callback, String message) {
		this.callback = callback;
		this.message = message;
	}

	@Override
	public final void run() {
		callback.onError(message);
	}
	
}
