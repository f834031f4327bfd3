/*
 * Holds one queued request. HttpRequestQueue.enqueue sets its fields. When the pool runs it, the
 * task logs how long it waited, calls the matching ApiUtils method and reports the result or
 * failure to the optional callback.
 */
package com.drarara.util;

import com.drarara.logging.LogFormatter;

import java.io.IOException;

final class HttpRequestTask implements Runnable {

	HttpMethod method;
	String url;
	String body;
	HttpCallback callback;
	/**
	 * Wall-clock milliseconds at enqueue time, used for the delay logs and toString.
	 */
	long enqueuedAt;

	final HttpRequestQueue owner;

	HttpRequestTask(HttpRequestQueue owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		String result = null;
		IOException exception = null;
		try {
			// Under 200 ms logs info, 200 to 499 ms logs a warning and 500 ms or more logs severe;
			// a task that waited 350 ms logs a warning.
			long delay = System.currentTimeMillis() - enqueuedAt;
			String msg = "Executing " + method.name() + " to URL " + url;

			if (delay < 200)
				HttpRequestQueue.logger.info(msg + " with delay " + delay);
			else if (delay >= 200 && delay < 500)
				HttpRequestQueue.logger.warning("Increased delay of " + delay + "ms! " + msg);
			else
				HttpRequestQueue.logger.severe("Significantly increased delay of " + delay + "ms! " + msg);

			// A 401 does not throw: ApiUtils returns the denial text, which then reaches success.
			if (method.equals(HttpMethod.GET))
				result = ApiUtils.httpGet(url);
			else if (method.equals(HttpMethod.PUT))
				result = ApiUtils.httpPut(url, body);
			else if (method.equals(HttpMethod.POST))
				result = ApiUtils.httpPost(url, body);

			// success runs inside the try, so an exception it throws is also caught and reported
			// through error.
			if (callback != null)
				callback.success(result);

		} catch (Exception e) {
			// IOExceptions are passed on as they are, and any other exception is replaced by a
			// generic IOException, so callbacks only ever see IOException.
			if (e instanceof IOException) {
				HttpRequestQueue.logger.severe("Cannot execute HTTP request. Seems we are offline? " + e.getMessage());
				exception = (IOException) e;
			} else {
				LogFormatter.logSevere(HttpRequestQueue.logger, e, "Error executing URL " + url + ": result = " + ((result != null) ? result.substring(0, Math.min(result.length(), 150)) + " ..." : null));
				exception = new IOException("Server error...please try again in a few seconds...");
			}

			if (callback != null)
				callback.error(exception);
		}

	}

	@Override
	public final String toString() {
		// Used as the task's description and in the rejection log. The age is computed on each
		// call, so the text changes over time.
		return new StringBuilder().append(method.name()).append(" to ").append(url).append(" sending ").append(body == null ? 0 : body.length())
				.append(" bytes. Enqueued ").append(System.currentTimeMillis() - enqueuedAt).append(" ms ago.").toString();
	}

}
