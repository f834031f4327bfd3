/*
 * Indexed list of BufferChunks for a StreamBuffer, with an optional background PersistThread that
 * moves queued chunks to temp files. Readers fetch bytes through getChunkData, which tries memory,
 * then the weak copy, then the file. Every accessor throws once release has run.
 */
package com.drarara.streambuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class ChunkBuffer {

	final StreamBuffer owner;
	List<BufferChunk> chunks;
	boolean released;
	BlockingQueue<BufferChunk> writeQueue;
	private Thread persistThread;

	/**
	 * When startAsyncThread is false, no persist thread is started and writeQueue stays null.
	 */
	public ChunkBuffer(final StreamBuffer parent, final boolean startAsyncThread) {
		this.owner = parent;
		this.chunks = new ArrayList<BufferChunk>();

		// directly start persisters
		if (startAsyncThread) {
			this.writeQueue = new LinkedBlockingQueue<BufferChunk>();
			this.persistThread = new PersistThread(this, "FBA_AsyncPersist", parent);
			this.persistThread.start();
		}
	}

	public ChunkBuffer(final StreamBuffer parent) {
		this(parent, true);
	}

	private final void checkNotReleased() {
		if (this.released) {
			throw new IllegalStateException("buffer was released already");
		}
	}

	public final int size() {
		checkNotReleased();
		return this.chunks.size();
	}

	/**
	 * Lookup order is strong data, then the weak copy, then a file read through
	 * BufferChunk.getData. The result is null for a removed slot.
	 */
	public final byte[] getChunkData(final int index) {
		checkNotReleased();
		final BufferChunk chunk = this.chunks.get(index);

		byte[] result;
		if (chunk == null) {
			result = null;
		} else {
			result = chunk.data;
			if (result == null) {
				if (chunk.softData != null) {
					result = chunk.softData.get();
				}

				if (result == null) {
					result = chunk.getData();
				}
			}
		}

		return result;
	}

	public final BufferChunk getChunk(final int index) {
		checkNotReleased();
		return this.chunks.get(index);
	}

	public final void add(final byte[] bytes) {
		checkNotReleased();

		final BufferChunk chunk = new BufferChunk(bytes);
		this.chunks.add(chunk);

		// A chunk is queued for persisting only while the owner's pointers.retryCount exceeds its
		// cacheSize.
		if (this.owner.pointers.retryCount > this.owner.cacheSize) {
			this.writeQueue.add(chunk);
		}
	}

	public final void addChunk(final BufferChunk chunk) {
		checkNotReleased();
		this.chunks.add(chunk);
	}

	public final void removeChunk(final int index) {
		checkNotReleased();
		final BufferChunk chunk = this.chunks.get(index);
		if (chunk != null) {
			chunk.release();
		}
		// The slot is set to null rather than removed, so the indices of later chunks keep
		// pointing at the same data.
		this.chunks.set(index, null);
	}

	/**
	 * The released flag is set before the interrupt so that PersistThread treats the wakeup as a
	 * stop rather than an error.
	 */
	public final void release(final boolean removeChunks) {
		this.released = true;
		if (this.persistThread != null) {
			this.persistThread.interrupt();
		}
		this.persistThread = null;

		if (this.writeQueue != null) {
			// An empty chunk is offered so that a take() blocked on the queue returns, and the
			// loop then sees released.
			this.writeQueue.offer(new BufferChunk(null));
		}

		if (this.chunks != null) {

			// With removeChunks false, the chunks are dropped from this buffer but their temp
			// files are not deleted.
			if (removeChunks) {
				for (final BufferChunk chunk : this.chunks) {
					if (chunk != null) {
						chunk.release();
					}
				}
			}
		}
		this.chunks = null;
	}
}
