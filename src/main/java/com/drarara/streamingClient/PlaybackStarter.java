/*
 * Runnable that sends the fixed START_PB command to the given renderer controller when run.
 */
package com.drarara.streamingClient;

final class PlaybackStarter implements Runnable {

	final ExternalSocketRendererController external;

	PlaybackStarter(final ExternalSocketRendererController out) {
		external = out;
	}

	@Override
	public final void run() {
		external.sendCommand("START_PB");
	}
}
