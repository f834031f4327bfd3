/*
 * Logs the outcome of each message post made by BrowserClient, at info level on success and severe
 * level on an IOException, using BrowserClient's logger.
 */
package com.drarara.streamingClient;

import com.drarara.util.HttpCallback;

import java.io.IOException;

final class BrowserSendCallback extends HttpCallback {
	final BrowserClient client;
	
	BrowserSendCallback(BrowserClient client) {
		this.client = client;
	}

	@Override
	public final void success(String response) {
		BrowserClient.logger.info("message successfully sent to browser.");
	}

	@Override
	public final void error(IOException e) {
		BrowserClient.logger.severe("Error sending message to browser!");
	}
	
}
