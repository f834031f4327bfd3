package com.drarara;

/**
 * Common base class for processing async callbacks.
 *
 */
public abstract class ResultCallback<T> {
	/**
	 * Handles the result of the call.
	 * @param resultObject the result object returned by the asynchronous job.
	 */
	public abstract void handleResult(T resultObject);

	/**
	 * Entry point for the final result; it goes to handleResult.
	 */
	public void callFinished(T resultObject) {
		handleResult(resultObject);
	}

	/**
	 * Intermediate results go to intermediateResult.
	 */
	public void callIntermediateResult(T resultObject) {
		intermediateResult(resultObject);
	}

	/**
	 * Reports an error of the async job.
	 * @param errorString the error message that was encountered.
	 */
	public void callError(String errorString) {
		onError(errorString);
	}

	/**
	 * Does nothing by default, so intermediate results and errors are dropped unless overridden.
	 */
	public void intermediateResult(T resultObject) {

	}

	public void onError(String error) {

	}
}
