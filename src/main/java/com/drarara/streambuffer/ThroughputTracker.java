/*
 * Fixed window of the last 500 byte-count samples and their timestamps, kept as a ring buffer.
 * record and snapshot are synchronized.
 */
package com.drarara.streambuffer;

public final class ThroughputTracker {
	private int windowSize = 500;
	int[] samples;
	long[] timestamps;
	int index;
	long count;
	long totalBytes;
	private String name;
	int maxBitrate;

	public ThroughputTracker(String name) {
		this.name = name;
		samples = new int[windowSize];
		timestamps = new long[windowSize];
	}

	public final synchronized void record(int bytes) {
		timestamps[index] = System.currentTimeMillis();
		samples[index] = bytes;

		// index always points at the oldest slot once the buffer has wrapped, and at the next free
		// slot before that.
		if (++index >= windowSize) {
			index = 0;
		}
		count++;
		totalBytes += bytes;
	}

	public final synchronized ThroughputStats snapshot() {
		ThroughputStats stats = new ThroughputStats();
		if (windowSize == 0) {
			return stats;
		}

		if (count == 0) {
			stats.duration = 0;
		} else if (count < windowSize) {
			// Before wrapping, the span runs from the first to the latest sample; after wrapping,
			// from the oldest slot (index) to the newest (index - 1).
			stats.duration = (int) (timestamps[(int) count - 1] - timestamps[0]);
		} else {
			stats.duration = (int) (timestamps[index == 0 ? windowSize - 1
					: index - 1] - timestamps[index]);
		}
		if (stats.duration <= 0) {
			stats.duration = -1;
		}

		int sumSamples = 0;
		for (int i = 0; i < windowSize; i++) {
			sumSamples += samples[i];
		}
		// Bytes per millisecond times 8000 gives bits per second. For example, 250000 bytes over
		// 2000 ms gives 1000000. A duration of -1 gives 0.
		stats.averageBitrate = stats.duration > 0 ? (int) (sumSamples * 8000l / stats.duration) : 0;
		stats.average = count == 0 ? 0 : (int) (sumSamples / Math.min(count, windowSize));

		stats.window = windowSize;
		stats.totalBytes = totalBytes;
		stats.count = count;
		stats.name = name;
		stats.bitrate = maxBitrate;
		stats.sumSamples = sumSamples;
		return stats;
	}
}
