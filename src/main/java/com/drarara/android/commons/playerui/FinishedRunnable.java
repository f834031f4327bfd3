/*
 * Delivers a callFinished result to handleResult on whichever thread or handler AsyncCallback
 * posted it to.
 */
package com.drarara.android.commons.playerui;

final class FinishedRunnable<T> implements Runnable {
	
	final AsyncCallback<T> callback;
	final T result;
	
	FinishedRunnable(AsyncCallback<T> callback, T result) {
		this.callback = callback;
		this.result = result;
	}

	@Override
	public final void run() {
		callback.handleResult(result);
	}
	
}
