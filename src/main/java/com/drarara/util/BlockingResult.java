/*
 * Lets a thread block until an asynchronous callback delivers a value or an error. handleResult
 * stores the value and wakes waiters, onError records the message before calling
 * callFinished(null), and awaitResult waits once and then either throws the recorded error or
 * returns the value.
 */
package com.drarara.util;

import com.drarara.ResultCallback;

/**
 * A special type of ResultCallback that allows the caller to wait for the result.
 */
public final class BlockingResult<T> extends ResultCallback<T> {

	private boolean resultReady;
	private String errorMessage = null;
	T result = null;

	@Override
	public final synchronized void handleResult(T result) {
		this.resultReady = true;
		this.result = result;
		notifyAll();
	}

	@Override
	public final void onError(String messageDE) {
		this.errorMessage = messageDE;
		callFinished(null);
	}

	public final synchronized T awaitResult(int timeOutInMs) throws UtilityException {
		T value = waitForResult(timeOutInMs);
		if (errorMessage != null) {
			throw new UtilityException(errorMessage);
		}
		return value;
	}
    
	private synchronized T waitForResult(int timeOutInMs) throws UtilityException {
		if (resultReady) {
			return result;
		}
		try {
			// A non-positive timeout waits with no limit. There is only a single wait, so an early
			// wakeup or a swallowed interrupt before the result arrives ends in the exception
			// below.
			if (timeOutInMs <= 0) {
				wait();
			} else {
				wait(timeOutInMs);
			}
		} catch (InterruptedException e) {
			// never mind
		}
		if (resultReady) {
			return result;
		}
		throw new UtilityException("Backend call  did not call its result callback! Giving up wait after "
				+ timeOutInMs + " ms!");
	}
}
