/*
 * Timer task that AudioFocusController schedules 30 seconds after a non-playing update; it runs on
 * the Timer's thread and keeps the media button receiver registered.
 */
package com.drarara.android.commons.remotecontrol;

import java.util.TimerTask;

final class AbandonFocusTask extends TimerTask {
	
	final AudioFocusController controller;
	
	AbandonFocusTask(AudioFocusController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		AudioFocusController.logger.info("Abandoning audio focus because playback paused for 30 seconds...");
		controller.abandonFocus(false);
	}

}
