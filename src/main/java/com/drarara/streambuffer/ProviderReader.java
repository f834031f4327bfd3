/*
 * Runs a thread that pulls byte chunks from a stream source, passes them through a SongTruncater
 * to find song markers, and writes the bytes into the node's StreamBuffer. At each marker it
 * either shuts down the chain or tags the marker with the node id, starts the new song on the
 * buffer and notifies the node. A null chunk or an IOException ends reading. On any exit the last
 * song is marked as ended and the source is stopped.
 */
package com.drarara.streambuffer;

import com.drarara.StreamChannel;
import com.drarara.StreamSource;
import com.drarara.logging.LogFormatter;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SongTruncater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads stream provider and writes songs to stream buffer.
 */
public final class ProviderReader extends Thread {

	private final SongTruncater buffer = new SongTruncater();
	private StreamSource provider;
	private StreamingNode node;
	private NextSongMarker lastMarker;

	public ProviderReader(final StreamSource provider, final StreamingNode node) {
		super("ProviderReader_" + provider.toString());
		this.provider = provider;
		this.node = node;
	}

	private void closeProvider() {
		this.provider.stop();
	}

	@Override
	public final void run() {
		try {
			boolean isStart = true;
			while (!interrupted()) {
				try {
					if (isStart) {
						StreamingNode.LOG.info("starting to read new stream provider: " + provider);
						isStart = false;
					}
					byte[] bytes = provider.readBytes();
					// A null chunk means the source is exhausted. The finally block then ends the
					// song and stops the source.
					if (bytes == null) {
						break;
					}
					// remaining is written only after any song switch below, so it lands in the
					// new song.
					byte[] remaining = buffer.process(bytes);
					if (node.channel != null) {
						if (buffer.nextSongFound) {
							NextSongMarker c = buffer.getNextSong();
							if (c.shutdownChain) {
								StreamingNode.LOG.warning("received a shutdownChain command!! Shutting down the chain..");
								Collection<StreamChannel> receivers = node.getReceivers();
								for (StreamChannel rec : receivers) {
									rec.stop();
								}
								// Stopping swaps in the null provider and idle node and interrupts
								// this thread. The break then leaves the loop without waiting.
								this.stopReading();
								break;
							}
							// Tagging the marker lets later hasSeenDevice checks spot a loop in
							// the streaming chain.
							c.markSeenBy(node.nodeIdLong);
							Collection<Runnable> toStart = new ArrayList<Runnable>();
							// Completion tasks are collected before startSong and run after it.
							// leadingBytes are dropped in this case, so no later divider writes them.
							if (c.userTriggered) {
								buffer.leadingBytes = null;
								Collection<StreamChannel> receivers = node.getReceivers();
								for (StreamChannel rec : receivers) {
									Runnable r = rec.getCompletionTask();
									toStart.add(r);
								}
							} else {
								// Pending leadingBytes go to the buffer before startSong, then are
								// cleared so they are written only once.
								if (buffer.leadingBytes != null) {
									node.channel.write(buffer.leadingBytes);
									buffer.leadingBytes = null;
								}
							}
							node.channel.startSong(c);
							// The tasks run only after startSong, so they act on the new song.
							// Null tasks are skipped.
							for (Runnable r : toStart) {
								if (r != null) {
									r.run();
								}
							}
							this.node.onNewSong(c);
							lastMarker = c;
						}
						node.channel.write(remaining);
					} else {
						StreamingNode.LOG.severe("streambuffer null??");
					}
				} catch (IOException io) {
					StreamingNode.LOG.info("closing ProviderReader due to underlying IOE: "
							+ io.getMessage());
					break;
				} catch (Exception e) {
					throw e;
				}
			}

		} catch (InterruptedException x) {
			if (node.channel != null) {
				StreamingNode.LOG.warning("provider reader interrupted!");
			} else {
				StreamingNode.LOG.info("provider reader shut down");
			}
			// Catching the exception cleared the interrupt flag, so it is set again for callers.
			Thread.currentThread().interrupt();
		} catch (Exception x) {
			LogFormatter.logSevere(StreamingNode.LOG, x, "Streaming error! Terminating! Provider="+provider);
		} finally {
			// After stopReading, node is the idle placeholder, so this end mark goes to the
			// dev-null buffer. lastMarker is null if no song ever started.
			if (node != null && node.channel != null) {
				node.channel.markEndOfSong(lastMarker);
			}
			StreamingNode.LOG.fine("provider reader shutting down for " + this.provider);
			closeProvider();
		}
	}

	/**
	 * Placeholders are installed before the interrupt, so even if the interrupt is missed, the
	 * next read returns null and the loop ends.
	 */
	public final void stopReading() {
		StreamSource oldProvider;
		oldProvider = provider;
		node = new IdleStreamingNode();
		provider = new NullStreamProvider();

		this.interrupt();
		// don't wait for this since the reading thread will finish itself.
		
		oldProvider.stop();
	}

	public final StreamSource getProvider() {
		return this.provider;
	}


}
