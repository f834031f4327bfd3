/*
 * Delivers a callIntermediateResult value to intermediateResult on whichever thread or handler
 * AsyncCallback posted it to.
 */
package com.drarara.android.commons.playerui;

final class IntermediateResultRunnable<T> implements Runnable {

	final AsyncCallback<T> callback;
	final T result;

	IntermediateResultRunnable(AsyncCallback<T> callback, T result) {
		this.callback = callback;
		this.result = result;
	}

	@Override
	public final void run() {
		callback.intermediateResult(result);
	}

}
