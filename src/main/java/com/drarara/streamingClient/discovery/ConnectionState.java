package com.drarara.streamingClient.discovery;

/**
 * this represents the three states of the {@link OutboundDeviceConnector}.
 * One instance can go through all of the three states multiple times.
 */
enum ConnectionState {
	/**
	 * the connection is currently not made, i.e. initial state or after being disconnected
	 */
	NOT_CONNECTED,
	
	/**
	 * the connection is being made.
	 */
	CONNECTING,

	/**
	 * connected. the other device has replied with the expected device message
	 */
	CONNECTED
}
