/*
 * Holds one block of stream bytes either as a strong in-memory array or, after PersistThread has
 * written it out, as a temp file plus a weak reference. getData serves whichever form is present,
 * and release drops both forms and deletes the file.
 */
package com.drarara.streambuffer;

import com.drarara.logging.LogFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * A chunk of buffered data, held in memory or persisted to a temporary file.
 */
public final class BufferChunk {

	File file;
	WeakReference<byte[]> softData;
	byte[] data;

	public BufferChunk(final byte[] data) {
		this.data = data;
	}

	public final byte[] getData() {
		byte[] result;
		// A null file means the chunk was never persisted, so the strong array is the data.
		if (this.file == null) {
			result = this.data;
		} else {
			// initialize result data storage
			result = new byte[(int) this.file.length()];

			FileInputStream fis = null;
			try {

				int pos = 0;
				fis = new FileInputStream(this.file);
				int read = 0;

				// Reads until the array is full or read returns zero or less. For a 4096-byte file
				// this normally ends after one or more reads with pos at 4096.
				do {
					read = fis.read(result, pos, result.length - pos);
					pos += read;

				} while (pos != result.length && read > 0);

				// A short read is only logged, and the partly filled array is still returned.
				if (pos != result.length) {
					StreamBuffer.log.severe("error reading data. Read " + pos + " but expected " + result.length);
				}

				fis.close();

			} catch (final IOException ex) {
				StreamBuffer.log.severe("error reading data back from filesystem into mem!");

				// On an I/O error the caller gets null instead of partial data.
				return null;
			} catch (final ArrayIndexOutOfBoundsException ex) {
				LogFormatter.logSevere(StreamBuffer.log, ex, null);
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (final IOException ex) {
						// nothing more to do
					}
				}
			}

			// Keeps the reloaded bytes weakly so that ChunkBuffer.getChunkData can reuse them
			// until they are collected.
			this.softData = new WeakReference<byte[]>(result);
		}

		return result;
	}

	/**
	 * After this call getData returns null, because both data and file are null.
	 */
	public final void release() {
		this.data = null;
		this.softData = null;
		if (this.file != null) {
			this.file.delete();
		}
		this.file = null;
	}

}
