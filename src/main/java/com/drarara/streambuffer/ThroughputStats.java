/*
 * Snapshot of throughput figures. toString renders every field as JSON through Gson, including
 * package-private fields.
 */
package com.drarara.streambuffer;

import com.drarara.util.ApiUtils;

public final class ThroughputStats {
	public String name;
	public int bitrate;
	public int averageBitrate;
	long totalBytes;
	public int sumSamples;
	long count;
	int average;
	int window;
	int duration;

	@Override
	public final String toString() {
		return ApiUtils.createGson().toJson(this);
	}
}
