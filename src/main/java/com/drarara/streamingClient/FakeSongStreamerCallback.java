package com.drarara.streamingClient;

import com.drarara.StreamChannel;
import com.drarara.streambuffer.StreamingNode;

/**
 * Receiving this callback means that we must send some audio data.
 */
final class FakeSongStreamerCallback extends StreamingNode {
	boolean sendsStartPlayback;
	StreamSource tester;

	public FakeSongStreamerCallback(boolean sendStartPlayback,
			StreamSource tester) {
		this.sendsStartPlayback = sendStartPlayback;
		this.tester = tester;
	}

	/**
	 * Each receiver gets its own streaming thread. The song id, play id and forHttp are not used.
	 */
	@Override
	public final void addReceiver(StreamChannel receiver, Long songId,
			Long playId, boolean forHttp) {

		// Fake streaming of the test song:
		new Thread(new StreamingTask(this, receiver),
				"Fake song streamer").start();
	}
}
