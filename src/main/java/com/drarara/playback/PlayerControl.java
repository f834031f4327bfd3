package com.drarara.playback;

import com.drarara.DeviceListListener;

/**
 * Public interface for controlling the player. 
 */
public interface PlayerControl {

	/**
	 * Start the player.
	 */
	void start();
	
	/**
	 * Sets the callback of the player.
	 * @param urlBuilder the urlBuilder
	 */
	void setUrlCallback(DeviceListListener urlBuilder);
	
	/**
	 * Pause the player.
	 */
	void pause();
	
	/**
	 * Resume the player. 
	 */
	void resume();
}
