package com.drarara.playback;

import com.drarara.Device;

import java.util.Collection;

/**
 * A stream session that also exposes a device collection and offsets.
 */
public interface TrackSource extends StreamSession {

	/**
	 * Gets the devices of this source.
	 * 
	 * @return the devices
	 */
	Collection<Device> getSongs();

	/**
	 * Gets the offsets.
	 * 
	 * @return the offsets
	 */
	long[] getOffsets();

}
