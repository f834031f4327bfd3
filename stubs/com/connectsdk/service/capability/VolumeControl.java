// Stand-in for the Connect SDK: volume control of a device.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface VolumeControl {

	/** Sets the volume, from 0 (silent) to 1 (full). */
	void setVolume(float volume, ResponseListener<Object> listener);
}
