/*
 * Logs the description of any task a ThreadPoolExecutor refuses and does nothing else, so that
 * task's callback receives neither success nor error.
 */
package com.drarara.util;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

final class RejectedUrlCallHandler implements RejectedExecutionHandler {

	final HttpRequestQueue owner;

	RejectedUrlCallHandler(HttpRequestQueue owner) {
		this.owner = owner;
	}

	@Override
	public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
		HttpRequestQueue.logger.severe("Unable to execute URL call: " + r.toString());
	}

}
