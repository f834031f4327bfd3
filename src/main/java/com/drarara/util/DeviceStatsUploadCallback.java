package com.drarara.util;

import com.drarara.logging.LogFormatter;

import java.io.IOException;

/**
 * Handles responses of backend activity data upload requests.
 */
final class DeviceStatsUploadCallback extends HttpCallback {
	final DeviceStatsUploadTask uploadTask;

	/**
	 * @param uploadTask
	 *            The assigned upload task (which acts as the callback-owner).
	 */
	DeviceStatsUploadCallback(DeviceStatsUploadTask uploadTask) {
		this.uploadTask = uploadTask;
	}

	/** Invoked for successful activity data upload request. Resets
	 * accumulated activity data. 
	 * @param result Contains the backend's response. */
	@Override
	public final void success(String result) {
		ActivityTracker.logger.info("Successfully uploaded device stats.");

		// Data is reset only on success, so a failed upload leaves it to be sent with a later run.
		uploadTask.stats.reset();
	}

	/** Invoked for failed activity data upload requests. Does nothing but log
	 * errors. */
	@Override
	public final void error(IOException e) {
		LogFormatter.logSevere(ActivityTracker.logger, e,
				"Unable to upload device stats");
	}

}
