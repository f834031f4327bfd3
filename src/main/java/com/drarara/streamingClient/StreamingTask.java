package com.drarara.streamingClient;

import com.drarara.StreamChannel;
import com.drarara.logging.LogFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

/**
 * Copies the whole source into the channel on its own thread, then calls stop once the copy is
 * done.
 */
final class StreamingTask implements Runnable {

	final FakeSongStreamerCallback owner;
	final StreamChannel sink;

	StreamingTask(final FakeSongStreamerCallback fakeSongStreamerCallback, final StreamChannel wrapper) {
		owner = fakeSongStreamerCallback;
		sink = wrapper;
	}

	@Override
	public final void run() {
		try {
			InputStream open = owner.tester.openStream();

			if (owner.sendsStartPlayback) {
				// start somewhere between 70% and 79% into the file
				Random r = new Random();
				// Multiplies before dividing so integer maths keeps precision, e.g. length
				// 1,000,000 skips 700,000 to 790,000 bytes.
				long skip = owner.tester.length() * (70 + r.nextInt(10)) / 100;
				open.skip(skip);
			}

			byte[] buf = new byte[16 * 1024];
			int read = 0;
			while ((read = open.read(buf)) > 0) {
				// Hands over only the bytes just read, so the reused buffer can be refilled right
				// away.
				sink.write(Arrays.copyOf(buf, read));
			}

			open.close();

			// Runs only after the stream is fully written and closed; an IOException skips it.
			sink.stop();
		} catch (IOException e) {
			LogFormatter.logSevere(RendererTester.logger, e, "error streaming to client");
		}
	}
}
