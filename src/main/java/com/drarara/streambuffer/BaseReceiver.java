/*
 * Base lease for one receiving device: it stores the device id, returns it from getStartTime, and
 * leaves getOwner and release to subclasses. StreamManager uses isActive and the static sendSong
 * to register a receiver's channel with a StreamingNode.
 */
package com.drarara.streambuffer;

import com.drarara.Lease;
import com.drarara.StreamChannel;
import com.drarara.streamUtils.NextSongMarker;

import java.util.Arrays;

public abstract class BaseReceiver implements Lease {

	/**
	 * Id of the receiving device
	 */
	protected long receiverId;

	public BaseReceiver(final long receiverId) {
		this.receiverId = receiverId;
	}

	@Override
	public final long getStartTime() {
		return this.receiverId;
	}

	@Override
	public final boolean isActive() {
		boolean result = false;

		// Returns true only when the current owner reports inactive. In that case the receiver
		// releases itself and calls getOwner again, which lets a subclass build a fresh owner.
		if (!getOwner().isActive()) {
			result = true;
			release();
			getOwner();
		}

		return result;
	}

	public static void sendSong(final StreamingNode registry, final StreamChannel dataOutput, final NextSongMarker nextSongMarker) {
		// With a marker, the channel is registered for that song id and play id. Without one, it
		// is added as a plain receiver.
		if (nextSongMarker != null) {
			registry.addReceiver(dataOutput, nextSongMarker.songId, nextSongMarker.songPlayId, true);
		} else {
			registry.addReceivers(Arrays.asList(dataOutput));
		}
	}
}
