/*
 * Receives WMP's start result: null or false drops the WMP renderer and rebuilds the tables, and
 * any result then releases the constructor's wait.
 */
package com.drarara.streamingClient.discovery;

import com.drarara.ResultCallback;
import com.drarara.util.BlockingResult;

final class RendererCallback extends ResultCallback {

	final MediaRouter router;
	final BlockingResult callback;

	RendererCallback(final MediaRouter controller, final BlockingResult init) {
		router = controller;
		this.callback = init;
	}

	@Override
	public final void handleResult(final Object obj) {
		Boolean res = (Boolean) obj;
		if (res == null || !res) {
			router.wmpRenderer = null;
			router.resetRenderers();
		}
		callback.callFinished(res);
	}
}
