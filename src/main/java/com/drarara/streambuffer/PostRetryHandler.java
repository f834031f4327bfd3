/*
 * HttpClient retry handler for the relay POST that logs each failure and declines every retry, so
 * the first IOException ends the execute call in RelayPostTask.
 */
package com.drarara.streambuffer;

import java.io.IOException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

final class PostRetryHandler implements HttpRequestRetryHandler {

	final RelayPostTask task;
	
	PostRetryHandler(final RelayPostTask task) {
		this.task = task;
	}

	@Override
	public final boolean retryRequest(final IOException exception, final int executionCount, final HttpContext context) {
		PipedRelay.log.warning("POST closed server side?");

		return false;
	}
}
