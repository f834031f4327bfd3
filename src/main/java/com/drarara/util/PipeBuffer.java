package com.drarara.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fixed-size ring buffer of 262144 bytes. Positions change only under this object's monitor.
 * wait/notifyAll pass control between blocked readers and blocked writers.
 */
public final class PipeBuffer {

	byte[] buffer;
	int readPos;
	int writePos;
	/**
	 * Needed because readPos == writePos happens both when the buffer is empty and when all 262144
	 * bytes are in use.
	 */
	boolean full;
	boolean closed;
	
	public PipeBuffer() {
		reset();
	}
	
	private synchronized void reset() {
		buffer = new byte[262144];
		readPos = writePos = 0;
		full = false;
		closed = false;
	}
	
	/**
	 * Counts stored bytes. For example, readPos 262000 and writePos 100 give 262144 + 100 - 262000
	 * = 244.
	 */
	private final int available() {
		if (writePos < readPos) {
			return buffer.length + writePos - readPos;
		} else {
			if (readPos == writePos) {
				return (full ? buffer.length : 0);
			} else {
				return writePos - readPos;
			}
		}
	}
	
	public final synchronized int read(byte[] dest, int offset, int length) throws InterruptedException {
		// Blocks until data arrives. Returns -1 only when the buffer is closed and fully drained.
		while (available() == 0) {
			if (closed) {
				return -1;
			} else {
				wait();
			}
		}
		
		int toRead = Math.min(available(), length);
		
		if (readPos + toRead <= buffer.length) {
			System.arraycopy(buffer, readPos, dest, offset, toRead);
			readPos += toRead;
		} else {
			// Wrap-around copy: first the tail up to the array end, then the rest from index 0.
			int length1 = buffer.length - readPos;
			int length2 = toRead - length1;
			System.arraycopy(buffer, readPos, dest, offset, length1);
			System.arraycopy(buffer, 0, dest, offset + length1, length2);
			readPos = length2;
		} 
		
		// we just pulled some data out of it, so it can't be full
		full = false;
		// Wakes writers that are waiting for free space.
		notifyAll();
		
		return toRead;
	}
	
	public final synchronized void write(byte[] src, int offset, int length) throws InterruptedException {
		// A block larger than the capacity can never fit at once. It is written in capacity-sized
		// chunks, and each chunk waits for space.
		if (length > buffer.length) {
			// we'll send it piece by piece in this case
			int todoBytes = length;
			int pos = offset;
			while (pos < offset + length) {
				int packetSize = Math.min(todoBytes, buffer.length);
				write(src, pos, packetSize);
				pos += packetSize;
				todoBytes -= packetSize;
			}
			return;
		} else {
			if (length == 0) {
				return; // nothing to do
			}
		}

		// Free space is the capacity minus available(): 0 when full, and the whole array when
		// empty.
		int freeSpace = (writePos > readPos ? buffer.length - writePos + readPos : (readPos == writePos ? (full ? 0 : buffer.length) : readPos - writePos)); 
		while (freeSpace < length && !closed) {
			wait();
			freeSpace = (writePos > readPos ? buffer.length - writePos + readPos : (readPos == writePos ? (full ? 0 : buffer.length) : readPos - writePos));
		} 
		
		// A close while waiting for space ends the wait.
		if (closed) {
			throw new IllegalStateException("cannot write to Buffer after end was marked");
		}
		
		// check how many bytes fit in the rest of the buffer. we can copy those first
		if (writePos + length <= buffer.length) {
			System.arraycopy(src, offset, buffer, writePos, length);
			writePos += length;
		} else { 
			// the remaining part has to be written from the start of the buffer
			int primaryBytes = buffer.length - writePos;
			int secondaryBytes = length - primaryBytes;
			System.arraycopy(src, offset, buffer, writePos, primaryBytes);
			System.arraycopy(src, offset + primaryBytes, buffer, 0, secondaryBytes);
			writePos = secondaryBytes;
		}
		
		// Equal positions after a write mean the buffer is full, not empty.
		if (readPos == writePos) {
			// we filled the rest of the data right up to where we're reading
			full = true;
		}
		
		notifyAll();
	}
	
	/**
	 * Readers still get the remaining bytes before -1. Writes made after this throw.
	 */
	public final synchronized void markEnd() {
		closed = true;
		notifyAll();
	}
	
	public final InputStream getInputStream() {
		return new PipeInputStream(this);
	}
	
	public final OutputStream getOutputStream() {
		return new PipeOutputStream(this);
	}

}
