/*
 * Implements Device with fixed placeholder answers: null for the message, label, name and queue
 * state, false for isSameDevice, an id of -42, and setDeviceId ignores its argument.
 * getConnectionState is the only member that creates an object, a new DebugPrinter on each call.
 */
package com.drarara.streamingClient;

import com.drarara.Device;
import com.drarara.Lease;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.playback.StreamSession;

final class NullDevice implements Device {

	@Override
	public final DeviceMsg getDeviceMsg() {
		return null;
	}

	@Override
	public final void setDeviceId(Long id) {
		//swallow
	}

	@Override
	public final boolean isSameDevice(Device o) {
		return false;
	}
	@Override
	public final String getLabel() {
		return null;
	}

	@Override
	public final String getName() {
		return null;
	}

	@Override
	public final Long getDeviceId() {
		return -42L;
	}

	@Override
	public final Lease getQueueState() {
		return null;
	}

	@Override
	public final StreamSession getConnectionState() {
		//debug output so see status.
		return new DebugPrinter();
	}
	
}
