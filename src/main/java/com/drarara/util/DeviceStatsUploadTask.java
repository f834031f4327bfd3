package com.drarara.util;

import com.drarara.messaging.model.DeviceMsg;

import java.util.TimerTask;

/**
 * Regularily uploads accumulated {@link ActivityTracker} data to the backend.
 */
final class DeviceStatsUploadTask extends TimerTask {
	final ActivityTracker stats;

	/**
	 * @param stats
	 *            The activity tracker for which to send data to the backend.
	 */
	DeviceStatsUploadTask(ActivityTracker stats) {
		this.stats = stats;
	}

	/** Sends accumulated data to the backend by creating and dispatching a HTTP
	 * request. */
	@Override
	public final void run() {
		// Accumulates first so the threshold check includes the time since the last run.
		stats.accumulateTime();
		
		// Uploads only once combined active time exceeds 300000. Below that, data keeps
		// accumulating for a later run.
		if (stats.userFacingActiveTime + stats.backgroundActiveTime > 300000) {
			// The device_id parameter is taken from persistInterval.
			Long deviceId = stats.persistInterval;

			String url = OnAirUrlBuilder.fromPath("devices")
					.appendSegment("update").addParam("device_id", deviceId)
					.toString();
			String content = DeviceMsg.createStatsUpdateMsg(
					stats.persistInterval, stats).toJson();
			HttpRequestQueue.getInstance(true).enqueuePostWithBody(url, content, new DeviceStatsUploadCallback(this));
		}
	}
}
