/*
 * Names discovery threads: a thread for an OutboundDeviceConnector gets that device's JSON after
 * the OnAirFinder_Outbound_ prefix, any other runnable just the prefix.
 */
package com.drarara.streamingClient.discovery;

import java.util.concurrent.ThreadFactory;

final class FinderThreadFactory implements ThreadFactory {

	final DeviceFinder finder;

	FinderThreadFactory(final DeviceFinder deviceFinder) {
		finder = deviceFinder;
	}

	@Override
	public final Thread newThread(final Runnable r) {
		String deviceJson = "";
		if (r instanceof OutboundDeviceConnector) {
			deviceJson = ((OutboundDeviceConnector) r).deviceJson();
		}
		return new Thread(r, "OnAirFinder_Outbound_" + deviceJson);
	}

}
