package com.drarara.streambuffer;

import com.drarara.StreamChannel;
import com.drarara.streamUtils.NextSongMarker;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot timer task that, when run, cancels its own Timer and then removes the stored next-song
 * marker from the StreamChannel taken from the key of the stored map entry.
 */
final class DelayedSongTask extends TimerTask {

	final StreamBuffer buffer;
	final Timer timer;
	final Map.Entry entry;
	final NextSongMarker songMarker;

	DelayedSongTask(final StreamBuffer buffer, final Timer timer, final Map.Entry entry, final NextSongMarker songMarker) {
		super();
		this.buffer = buffer;
		this.timer = timer;
		this.entry = entry;
		this.songMarker = songMarker;
	}

	@Override
	public final void run() {

		this.timer.cancel();

		final StreamChannel dataOutput = (StreamChannel) this.entry.getKey();
		dataOutput.removeNextSongMarker(this.songMarker);

	}

}
