/*
 * Contract for a device with a settable id, a same-device check, names, and its lease, message and
 * stream-session views.
 */
package com.drarara;

import com.drarara.messaging.model.DeviceMsg;
import com.drarara.playback.StreamSession;

public interface Device {

	Long getDeviceId();
	void setDeviceId(Long id);
	boolean isSameDevice(Device otherDevice);
	String getName();
	Lease getQueueState();
	DeviceMsg getDeviceMsg();
	StreamSession getConnectionState();
	String getLabel();
	
}
