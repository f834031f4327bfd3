package com.drarara.streamingClient.discovery;

import java.util.concurrent.ThreadFactory;

/**
 * creates the named threads for inbound device handling of the {@link DeviceFinder}
 */

final class InboundThreadFactory implements ThreadFactory {
	final DeviceFinder owner;
	
	InboundThreadFactory(DeviceFinder finder) {
		this.owner = finder;
	}

	@Override
	public final Thread newThread(Runnable r) {
		// Every thread gets the same name, so threads cannot be told apart by name in logs.
		return new Thread(r, "OnAirFinder_Inbound");
	}
}
