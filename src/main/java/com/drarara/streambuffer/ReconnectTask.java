package com.drarara.streambuffer;

import java.util.Timer;

/**
 * On a connection drop, checks reachability every second after a 1 s delay. The check then calls
 * switchServer with this URL and retry flag.
 */
final class ReconnectTask implements Runnable {

	final StreamManager session;
	final String streamUrl;
	final boolean shouldRetry;

	ReconnectTask(final StreamManager session, final String streamUrl, final boolean shouldRetry) {
		this.session = session;
		this.streamUrl = streamUrl;
		this.shouldRetry = shouldRetry;
	}

	@Override
	public final void run() {
		StreamManager.log.severe("Connection drop! Trying to reconnect...");

		// start a timer to check if the internet can be reached before trying to reconnect
		final Timer timer = new Timer("Timer_checkInternetConnectionRestored");
		timer.schedule(new InternetCheckTask(this), 1000, 1000);
	}

}
