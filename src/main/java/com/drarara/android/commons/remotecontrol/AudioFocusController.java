/*
 * Keeps system audio focus and the remote control client in step with playback:
 * updatePlaybackState requests focus and publishes song metadata and cover art while playing, and
 * schedules an AbandonFocusTask otherwise. onAudioFocusChange reacts to other focus holders by
 * muting, ducking, restoring the saved volume or pausing through the backend. Once logout runs,
 * focus is never requested again, because no method in this class resets loggingOut.
 */
package com.drarara.android.commons.remotecontrol;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;

import com.drarara.android.commons.backend.BackendService;
import com.drarara.android.commons.backend.player.ArtworkBackend;
import com.drarara.android.commons.receivers.RemoteControlReceiver;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;
import com.drarara.messaging.model.SongMsg;

import java.util.Timer;
import java.util.logging.Logger;

@SuppressWarnings("javadoc")
public class AudioFocusController implements AudioManager.OnAudioFocusChangeListener {
	
	static final Logger logger = Logger.getLogger(AudioFocusController.class.getName());
	
	private AudioManager audioManager;
	private ArtworkBackend backend;
	private SongMsg currentSong;
	RemoteControlClientHandle remoteControlClient;
	
	/**
	 * Starts at a value that no focus case matches, so a gain that comes before any loss restores
	 * nothing.
	 */
	private int focusState = -1000;
	/**
	 * This volume is restored on regaining focus after a transient loss, and it stays 100 if no
	 * online device volume was ever read.
	 */
	private byte savedVolume = 100;
	private ComponentName mediaButtonReceiver;
	private PlayerStateMsg.PlaybackState playbackState;
	private boolean loggingOut = false;
	private Timer abandonTimer;

	@TargetApi(14)
	public AudioFocusController(BackendService service) {
		backend = service.getPlayerController();
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		mediaButtonReceiver = new ComponentName(service, RemoteControlReceiver.class);
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.setComponent(mediaButtonReceiver);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
			service, 0, intent, 0
		);
		remoteControlClient = new RemoteControlClientHandle(pendingIntent);
		remoteControlClient.register();
	}
	
	@TargetApi(14)
	public final void updatePlaybackState(
		SongMsg song,
		PlaybackState state
	) {
		// Repeated calls with the same non-null song and the same state are ignored; a null song
		// always passes.
		if (song == null || !song.equals(currentSong) || state != playbackState) {
			if (state == PlaybackState.PLAYING) {
				if (abandonTimer != null) {
					logger.info("Canceling handler that will abandon audio focus...");
					// Resuming within the 30-second window cancels the pending abandon, so focus
					// is kept.
					abandonTimer.cancel();
					abandonTimer = null;
				}
				logger.info("Trying to acquire audio focus...");
				if (!loggingOut) {
					int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
					// Registration and metadata happen only when focus is granted, and currentSong
					// is not updated otherwise, so a later granted call still sends the metadata.
					if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						logger.info("Audio focus acquired...");
						RemoteControlHelper.registerClient(audioManager, remoteControlClient);
						audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
						if (song == null) {
							logger.info("Not updating song info on remote control clients because null object received...");
						} else {
							logger.info("Updating song info on remote control clients: " + song);
							remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
							if (!song.equals(currentSong)) {
								currentSong = song;
								remoteControlClient.edit(true)
									.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getArtist())
									.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.getAlbum())
									.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getTitle())
									.putLong(song.getSongLengthInSeconds().intValue() * 1000L)
									.apply();
								String imageUrl = song.getImageUrl();
								// Cover art arrives later through CoverArtCallback, which puts the
								// bitmap into the remote control metadata.
								backend.loadImage(imageUrl, 0, new CoverArtCallback(this, imageUrl));
							}
						}
					}
				} else {
					logger.warning("Audio focus NOT acquired because the device is logging out...");
				}
			} else {
				remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
				if (abandonTimer != null) {
					abandonTimer.cancel();
				}
				// Each pause replaces the previous timer, so focus is abandoned 30 seconds after
				// the latest non-playing update.
				abandonTimer = new Timer("Timer_AbandonAudioFocus");
				abandonTimer.schedule(
					new AbandonFocusTask(this),
					30000
				);
			}
			// The state is recorded even when focus was refused or the device is logging out.
			playbackState = state;
		} else {
			logger.warning("Ignoring Remote Control Client update with same info as current state...");
		}
	}
	
	/**
	 * Also called from the abandon timer's thread; pass false to keep the media button receiver
	 * registered.
	 */
	public final void abandonFocus(boolean unregisterReceiver) {
		RemoteControlHelper.unregisterClient(audioManager, remoteControlClient);
		if (unregisterReceiver) {
			audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
		}
		audioManager.abandonAudioFocus(this);
		logger.info("Audio focus abandoned...");
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			logger.info("Audio focus gained again...");
			switch (focusState) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Example: ducking saves the device's current volume, say 80, and sets it to 20;
				// the next gain sends 80 back.
				backend.onStateMessage(savedVolume, null);
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			logger.info("Another device acquired the audio focus on permanent mode...");
			abandonFocus(true);
			backend.togglePause(Boolean.valueOf(true));
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			logger.info("Another device acquired the audio focus on transient mode...");
			setDeviceVolume(0);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			logger.info("Another device acquired the audio focus on transient duck mode...");
			setDeviceVolume(20);
			break;
		}
		// Stored after handling, so the gain branch sees the kind of loss that came before it.
		focusState = focusChange;
	}
	
	private void setDeviceVolume(int volume) {
		if (backend != null) {
			DeviceMsg onlineDevice = backend.getPlayerState().getOnlineDevice(backend.getContextId());
			if (onlineDevice != null) {
				// If no online device is found, the previously saved volume is kept.
				savedVolume = onlineDevice.getVolume();
			}
			backend.onStateMessage((byte)volume, null);
		}
	}

	public final void logout() {
		// Blocks future focus requests in updatePlaybackState; no method here resets it.
		loggingOut  = true;
		if (abandonTimer != null) {
			abandonTimer.cancel();
			abandonTimer = null;
		}
		abandonFocus(true);
	}
}
