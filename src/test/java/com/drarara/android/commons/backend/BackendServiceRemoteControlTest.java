package com.drarara.android.commons.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drarara.android.commons.LayoutIds;
import com.drarara.android.commons.ViewIds;
import com.drarara.android.commons.receivers.PlayerWidgetProvider;
import com.drarara.android.commons.receivers.RemoteControlReceiver;
import com.drarara.android.commons.remotecontrol.AudioFocusController;
import com.drarara.android.commons.remotecontrol.RemoteControlClientHandle;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Media buttons and the home-screen widget drive BackendService's actions; audio focus and
 * the lock-screen metadata follow the player. Android's part (delivering broadcasts and starting
 * the service an intent names) is done by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServiceRemoteControlTest extends BackendServiceHarness {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the service intent the app started last in BackendService. */
	static void runStartedService(BackendService service) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service.onStartCommand(started, 0, 1);
	}

	@Test
	public void mediaButtonsAndWidgetDriveThePlayer() throws Exception {
		BackendService service = startService();
		signUp(service, "ida@example.com");
		Remote lib = new Remote("ida@example.com", "lib", "MP");
		lib.upload("One");
		BackendServicePlayerTest.Recorder ui = new BackendServicePlayerTest.Recorder();
		service.addListener(ui, "test", null);
		logIn(service);
		awaitTrue("library", () -> ui.libraryLoaded);

		// the media button "next" plays a song
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
		app().sendBroadcast(button.setComponent(new ComponentName(app(), RemoteControlReceiver.class)));
		runStartedService(service);
		awaitTrue("playing", () -> lib.state().isPlaying());

		// audio focus is taken, and the lock screen shows the song with its length in ms
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		awaitTrue("audio focus", () -> shadowOf(audio).getLastAudioFocusRequest() != null);
		assertSame(service.getAudioFocusController(), shadowOf(audio).getLastAudioFocusRequest().listener);
		String title = Integer.toString(MediaMetadataRetriever.METADATA_KEY_TITLE);
		awaitTrue("lock-screen metadata", () -> lockScreenMetadata(service.getAudioFocusController()).getString(title) != null);
		Bundle metadata = lockScreenMetadata(service.getAudioFocusController());
		assertEquals("One", metadata.getString(title));
		assertEquals(180000L, metadata.getLong(Integer.toString(MediaMetadataRetriever.METADATA_KEY_DURATION)));
		// another app takes the audio focus for good: the player pauses
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		awaitTrue("paused on focus loss", () -> lib.state().getPlaybackState() == PlaybackState.PAUSED
				&& service.getPlayerController().getPlayerState().getPlaybackState() == PlaybackState.PAUSED);

		// the widget shows the song; its play/pause button plays again
		AppWidgetManager widgets = AppWidgetManager.getInstance(app());
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		int widgetId = shadowOf(widgets).createWidget(PlayerWidgetProvider.class, LayoutIds.widget_player_home_screen);
		runStartedService(service);
		View widget = shadowOf(widgets).getViewFor(widgetId);
		assertTrue(((TextView) widget.findViewById(ViewIds.widget_song_info)).getText().toString().contains("One"));
		widget.findViewById(ViewIds.notif_widget_play_pause).performClick();
		runStartedService(service);
		awaitTrue("playing again", () -> lib.state().isPlaying());
		service.onLogout();
	}

	/**
	 * Android started the service again for a media button: the device is still logged in but the
	 * backend is not built, so a player without hub asks the server with player_ctrl/skip_next.
	 */
	@Test
	public void mediaButtonWithoutBackendAsksTheServer() throws Exception {
		BackendService service = startService();
		signUp(service, "jon@example.com");
		Remote lib = new Remote("jon@example.com", "lib", "MP");
		lib.upload("One");
		service.getDeviceData().globalDeviceId = Long.valueOf(new Remote("jon@example.com", "tv", "CT,SC").deviceId);

		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
		app().sendBroadcast(button.setComponent(new ComponentName(app(), RemoteControlReceiver.class)));
		runStartedService(service);
		awaitTrue("playing", () -> lib.state().isPlaying());
		assertEquals("One", lib.state().currentlyPlayingSong.title);
		((com.drarara.session.ServerLoginSession) service.getUserAccount()).logout();
	}

	private static Bundle lockScreenMetadata(AudioFocusController focus) throws Exception {
		Field handle = AudioFocusController.class.getDeclaredField("remoteControlClient");
		handle.setAccessible(true);
		Object client = ((RemoteControlClientHandle) handle.get(focus)).getRemoteControlClient();
		Field metadata = client.getClass().getDeclaredField("mMetadata");
		metadata.setAccessible(true);
		return (Bundle) metadata.get(client);
	}
}
