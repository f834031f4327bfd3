/*
 * Streams the contents of a PipeBuffer to a relay URL as one chunked HTTP POST. It checks for an
 * interrupt or a closed owner just before sending. When the owner is still open it marks the pipe
 * ended on failure, and it always shuts down the client's connection manager.
 */
package com.drarara.streambuffer;

import com.drarara.logging.LogFormatter;
import com.drarara.util.PipeBuffer;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

final class RelayPostTask implements Runnable {

	final RelayUploadConnection owner;
	final String url;
	final PipeBuffer source;

	RelayPostTask(final RelayUploadConnection owner, final String url, final PipeBuffer source) {
		this.owner = owner;
		this.url = url;
		this.source = source;
	}

	@Override
	public final void run() {
		// post the piped data as a chunked stream
		final DefaultHttpClient client = new DefaultHttpClient();
		try {

			final HttpPost post = new HttpPost(this.url);

			// Asks the server to close the connection after this single long-running request.
			post.addHeader("Connection", "Close");

			// A length of -1 marks the length as unknown, which is why the entity is sent chunked.
			final InputStreamEntity entity = new InputStreamEntity(this.source.getInputStream(), -1);
			entity.setChunked(true);
			post.setEntity(entity);

			client.setHttpRequestRetryHandler(new PostRetryHandler(this));

			// The check comes after setup and just before execute, so a task that was superseded
			// in the meantime never opens a connection.
			if (Thread.currentThread().isInterrupted() || this.owner.closed) {
				PipedRelay.log.warning("not performing relay POST because new request already enqueued");
			} else {
				PipedRelay.log.info("connecting to relay: " + this.url);
				
				client.execute(post);
			}
		} catch (final Exception ex) {
			// A failure after the owner closed is expected and only warned. Otherwise markEnd
			// tells whoever reads the pipe that no more data will be sent.
			if (this.owner.closed) {	
				PipedRelay.log.warning("relay POST thread closed concurrently...");
			} else {
				LogFormatter.logSevere(PipedRelay.log, ex, "error connecting to relay");
				this.source.markEnd();
			}
		} finally {
			// Runs on every path, including the skipped-send path, so no connection outlives the
			// task.
			client.getConnectionManager().shutdown();
		}
	}
}
