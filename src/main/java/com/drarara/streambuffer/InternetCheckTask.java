/*
 * Periodic timer task that probes network reachability with a plain HTTP connect and disconnect.
 * The first successful probe cancels the task and asks the StreamManager to switch to the server
 * stored in its ReconnectTask.
 */
package com.drarara.streambuffer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimerTask;

final class InternetCheckTask extends TimerTask {

	final ReconnectTask reconnectTask;

	InternetCheckTask(final ReconnectTask reconnectRunnable) {
		super();
		this.reconnectTask = reconnectRunnable;
	}

	@Override
	public final void run() {

		try {
			final URL url = new URL("http://" + System.getProperty("com.drarara.reachability", "www.google.com:80"));
			final HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			urlc.connect();
			urlc.disconnect();
		} catch (final IOException e) {
			StreamManager.log.warning("No internet connection. Cannot reach google.com! Retrying in a bit..");
			// Returning without cancel keeps the task scheduled, so the probe repeats on the next
			// timer tick.
			return;
		}

		StreamManager.log.info("Internet connection restored. Trying to reconnect to server");
		// Cancelling before switchServer means no later tick starts a second reconnect.
		cancel();
		this.reconnectTask.session.switchServer(this.reconnectTask.streamUrl, this.reconnectTask.shouldRetry);
	}

}
