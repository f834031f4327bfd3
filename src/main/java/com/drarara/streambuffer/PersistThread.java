/*
 * Background thread that takes chunks from a ChunkBuffer's write queue, writes each chunk's bytes
 * to a new temp file and then keeps only a weak reference to them. It runs until the buffer is
 * marked released, which ChunkBuffer.release signals with an interrupt and an empty chunk.
 */
package com.drarara.streambuffer;

import com.drarara.logging.LogFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

final class PersistThread extends Thread {

	final ChunkBuffer buffer;
	final StreamBuffer owner;

	PersistThread(final ChunkBuffer buffer, final String name, final StreamBuffer parent) {
		super(name);

		this.buffer = buffer;
		this.owner = parent;
	}

	@Override
	public final void run() {
		try {
			BufferChunk chunk;

			while (!this.buffer.released) {
				chunk = this.buffer.writeQueue.take();
				// The empty chunk from release has null data and is skipped here, and the released
				// check stops writes that arrive after release.
				if (chunk != null && !this.buffer.released) {
					// perform write operations
					final byte[] bytes = chunk.data;
					if (bytes != null) {
						try {

							// A chunk that already has a file is not written again; only its
							// strong reference is swapped below.
							if (chunk.file == null) {
								final File file = File.createTempFile("drarara", "buf");

								final FileOutputStream fout = new FileOutputStream(file);
								try {
									fout.write(bytes);
									fout.close();
								} catch (final IOException ex) {
									try {
										fout.close();
									} finally {
										file.delete();
									}
									// Rethrowing sends the failure to the outer catch, so the
									// chunk keeps its strong data and has no file.
									throw ex;
								}

								if (chunk.file != null) {
									chunk.file.delete();
								}

								chunk.file = file;

							}

							// Dropping the strong array lets the garbage collector reclaim the
							// memory, after which getChunkData reloads the bytes from the file.
							chunk.softData = new WeakReference<byte[]>(bytes);
							chunk.data = null;

						} catch (final IOException ex) {
							StreamBuffer.log.warning("unable to write buffer to filesystem!");
						}
					}
				}
			}
		} catch (final InterruptedException ex) {
			// An interrupt after release is the normal stop path and is not logged.
			if (!this.buffer.released) {
				LogFormatter.logSevere(StreamBuffer.log, ex, null);
			}
		}
		// Nulling the queue on exit means ChunkBuffer.add needs a running thread whenever it
		// enqueues.
		this.buffer.writeQueue = null;
	}
}
