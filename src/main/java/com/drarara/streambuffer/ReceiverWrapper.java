/*
 * Detachable indirection between a ReceiverThread and its Receiver: every call is forwarded while
 * attached. After detach(), write throws IOException and all other calls do nothing or return 0,
 * null or false. This lets a thread be cut off from its receiver without the sink holding a live
 * reference.
 */
package com.drarara.streambuffer;

import com.drarara.StreamChannel;
import com.drarara.StreamSink;
import com.drarara.streamUtils.NextSongMarker;

import java.io.IOException;

final class ReceiverWrapper implements StreamChannel {
	private Receiver receiver;

	public ReceiverWrapper(Receiver owner) {
		this.receiver = owner;
	}

	public final void detach() {
		this.receiver = null;
	}

	@Override
	public final void write(byte[] data) throws IOException {
		if (this.receiver != null) {
			this.receiver.write(data);
		} else {
			// Throwing rather than silently dropping data lets the writer notice that the receiver
			// has been detached.
			throw new IOException();
		}
	}

	@Override
	public final void stop() {
		if (this.receiver != null) {
			this.receiver.stop();
		}
	}

	@Override
	public final long getLength() {
		return this.receiver != null ? this.receiver.getLength() : 0;
	}
	
	@Override
	public final void addNextSongMarker(NextSongMarker newSong) {
		if (this.receiver != null) {
			this.receiver.addNextSongMarker(newSong);
		}
	}

	@Override
	public final void removeNextSongMarker(NextSongMarker endedSong) {
		if (this.receiver != null) {
			this.receiver.removeNextSongMarker(endedSong);
		}
	}
	
	@Override
	public final void addListener(StreamSink newSink) {
		if (this.receiver != null) {
			this.receiver.addListener(newSink);
		}
	}

	@Override
	public final Runnable getCompletionTask() {
		return this.receiver != null ? this.receiver.getCompletionTask() : null;
	}

	@Override
	public final String getId() {
		return this.receiver != null ? this.receiver.getId() : null;
	}

	@Override
	public final boolean isActive() {
		return this.receiver != null ? this.receiver.isActive() : false;
	}
	
	@Override
	public final boolean isClosed() {
		return this.receiver != null ? this.receiver.isClosed() : false;
	}
	
	@Override
	public final String toString() {
		return this.receiver != null ? this.receiver.toString() : "Empty ReceiverWrapper";
	}
}
