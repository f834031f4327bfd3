/*
 * Stand-in for cling 1.0.5's org.teleal.cling.support.model.PositionInfo: the answer of
 * GetPositionInfo.
 */
package org.teleal.cling.support.model;

/**
 * This stub has no getters, unlike cling's PositionInfo, which exposes each value.
 */
public class PositionInfo {
	private final long track;
	private final String trackDuration;
	private final String trackMetaData;
	private final String trackURI;
	private final String relTime;

	public PositionInfo(long track, String trackDuration, String trackMetaData, String trackURI, String relTime) {
		this.track = track;
		this.trackDuration = trackDuration;
		this.trackMetaData = trackMetaData;
		this.trackURI = trackURI;
		this.relTime = relTime;
	}
}
