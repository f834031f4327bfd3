/*
 * Payload carrying a pause flag and a total pause time in milliseconds.
 */
package com.drarara.streamUtils;

public class PauseMarker extends InStreamPayload {
	private static final long serialVersionUID = 1L;
	
	public boolean paused;
	public int totalPauseMs;
	
	
}
