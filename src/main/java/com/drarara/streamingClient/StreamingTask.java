package com.drarara.streamingClient;

import com.drarara.StreamChannel;
import com.drarara.logging.LogFormatter;
import com.drarara.streamUtils.NextSongMarker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Random;

/**
 * Copies the whole source into the channel on its own thread, then calls stop once the copy has
 * ended.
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
		try (InputStream open = owner.tester.openStream()) {
			long skip = 0;

			if (owner.sendsStartPlayback) {
				// start somewhere between 70% and 79% into the file
				Random r = new Random();
				// Multiplies before dividing so integer maths keeps precision, e.g. length
				// 1,000,000 skips 700,000 to 790,000 bytes.
				skip = owner.tester.length() * (70 + r.nextInt(10)) / 100;
				open.skip(skip);
			}
			// The song's marker, as the relay hands one over at song start; a byte range answers 206 with it.
			sink.addNextSongMarker(new NextSongMarker().totalBytes(owner.tester.length() - skip));

			byte[] buf = new byte[16 * 1024];
			int read = 0;
			while ((read = open.read(buf)) > 0) {
				// Hands over only the bytes just read, so the reused buffer can be refilled right
				// away.
				sink.write(Arrays.copyOf(buf, read));
			}

			open.close();
		} catch (IOException e) {
			LogFormatter.logSevere(RendererTester.logger, e, "error streaming to client");
		} finally {
			// Also after an error, e.g. once a byte range is delivered, so the HTTP request ends.
			sink.stop();
		}
	}
}
