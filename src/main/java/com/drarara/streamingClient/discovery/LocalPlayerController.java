/*
 * Singleton BaseDevice for this machine, built lazily with the local device id and four device
 * types. Its connection state comes from StreamingClientController, it has no queue state, and it
 * compares equal to any BaseDevice with the same id.
 */
package com.drarara.streamingClient.discovery;

import com.drarara.DeviceType;
import com.drarara.Lease;
import com.drarara.playback.StreamSession;
import com.drarara.streamingClient.BaseDevice;
import com.drarara.streamingClient.ReachableDeviceManager;
import com.drarara.streamingClient.StreamingClientController;

public final class LocalPlayerController extends BaseDevice {

	private LocalPlayerController(final String id, final DeviceType... caps) {
		super(id, caps);
	}

	@Override
	public final Lease getQueueState() {
		return null;
	}

	@Override
	public final StreamSession getConnectionState() {
		return StreamingClientController.getInstance().getSession();
	}

	private static LocalPlayerController instance;

	public static LocalPlayerController getInstance() {
		if (instance == null) {
			instance = new LocalPlayerController(ReachableDeviceManager.getLocalDeviceId(), DeviceType.SC, DeviceType.CT, DeviceType.MP, DeviceType.SH);
		}
		return instance;
	}

	@Override
	public final int hashCode() {
		return id != null ? id.hashCode() : super.hashCode();
	}

	@Override
	public final boolean equals(final Object obj) {
		// With a null id, equality falls back to BaseDevice's equals; hashCode follows the same
		// split so the two stay consistent.
		return id == null ? super.equals(obj) : !(obj instanceof BaseDevice) ? false : id.equals(((BaseDevice) obj).id);
	}
}
