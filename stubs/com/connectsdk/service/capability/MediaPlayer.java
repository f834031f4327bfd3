// Stand-in for the Connect SDK: a device's media player, which plays media by URL and closes it.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

public interface MediaPlayer {

	/** Plays the media at url; the listener gets a MediaLaunchObject on success. */
	void playMedia(String url, String mimeType, String title, String description, String iconSrc,
			boolean shouldLoop, LaunchListener listener);

	void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener);

	/** Listener of playMedia; onSuccess gets a MediaLaunchObject. */
	interface LaunchListener extends ResponseListener<Object> {
	}

	/** What playMedia launched: its session and the control of its playback. */
	class MediaLaunchObject {

		public LaunchSession launchSession;
		public MediaControl mediaControl;

		public MediaLaunchObject(LaunchSession launchSession, MediaControl mediaControl) {
			this.launchSession = launchSession;
			this.mediaControl = mediaControl;
		}
	}
}
