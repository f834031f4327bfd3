/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.model.TransportInfo: the answer of
 * GetTransportInfo.
 */
package org.teleal.cling.support.model;

/**
 * Keeps raw strings with no getters, while cling's TransportInfo offers getters and parses the
 * state into a TransportState.
 */
public class TransportInfo {
	private final String currentTransportState;
	private final String currentTransportStatus;
	private final String currentSpeed;

	public TransportInfo(String currentTransportState, String currentTransportStatus, String currentSpeed) {
		this.currentTransportState = currentTransportState;
		this.currentTransportStatus = currentTransportStatus;
		this.currentSpeed = currentSpeed;
	}
}
