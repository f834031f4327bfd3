/*
 * Maps audio-becoming-noisy broadcasts and media-button broadcasts to BackendService playback
 * actions. Each one is logged, and the request is tagged with the remote-control label as
 * action_executor; any other action or key is ignored.
 */
package com.drarara.android.commons.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.backend.BackendService;

import java.util.logging.Logger;

public class RemoteControlReceiver extends BroadcastReceiver {

	private static final Logger logger = Logger.getLogger(RemoteControlReceiver.class.getName());
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Both are final and are set exactly once on every path that reaches the log call; every
		// other path returns first.
		final String log;
		final String serviceAction;
		
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
			log = "Audio becoming noisy (probably cause the headphones were disconnected) so pausing music...";
			// Noisy output maps to PAUSE rather than TOGGLE_PLAYBACK, so it can only stop
			// playback.
			serviceAction = "com.drarara.android.commons.action.PAUSE";
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			Bundle extras = intent.getExtras();
			if (extras == null) return;
			KeyEvent keyEvent = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
			// Only the key-down half of a press is acted on, so a press that also delivers
			// ACTION_UP starts the service once rather than twice.
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) return;
			// STOP and PAUSE both map to PAUSE, and HEADSETHOOK and PLAY_PAUSE both toggle; for
			// example, KEYCODE_MEDIA_STOP yields the PAUSE action.
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
				log = "Headset hook event received so toggling playback...";
				serviceAction = "com.drarara.android.commons.action.TOGGLE_PLAYBACK";
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				log = "Media previous event received so playing previous song...";
				serviceAction = "com.drarara.android.commons.action.PREV_SONG";
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				log = "Media next event received so playing next song...";
				serviceAction = "com.drarara.android.commons.action.NEXT_SONG";
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				log = "Media stop event received so pausing playback...";
				serviceAction = "com.drarara.android.commons.action.PAUSE";
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				log = "Media pause event received so pausing playback...";
				serviceAction = "com.drarara.android.commons.action.PAUSE";
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				log = "Media play event received so starting playback...";
				serviceAction = "com.drarara.android.commons.action.PLAY";
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				log = "Media play/pause event received so toggling playback...";
				serviceAction = "com.drarara.android.commons.action.TOGGLE_PLAYBACK";
				break;
			// Keys not listed here, such as volume keys, end here without starting the service.
			default:
				return;
			}
		} else {
			return;
		}
		
		logger.info(log);
		Intent serviceIntent = new Intent(context.getApplicationContext(), BackendService.class);
		serviceIntent.setAction(serviceAction);
		// The action_executor extra is the label's resource id, an int, not its text.
		serviceIntent.putExtra( "action_executor", StringResources.ga_label_remote_control_client);
		context.startService(serviceIntent);
	}

}
