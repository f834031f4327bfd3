package com.drarara.android.commons.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.backend.player.ArtworkBackend;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlayerQueue.PlayerQueueDelta;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;
import com.drarara.messaging.model.SongMsg;
import com.drarara.player.state.PlayerEventAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's state and deltas reach the player state and the UI listeners, and the
 * player's controls reach the server's endpoints. Another device of the same user (a library) acts
 * on the server directly.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServicePlayerTest extends BackendServiceHarness {

	static final int CATEGORY = StringResources.ga_category_ouya;
	static final int LABEL = StringResources.ga_label_remote_control_client;

	static final class Recorder extends PlayerEventAdapter {
		final List<PlaybackState> states = new ArrayList<PlaybackState>();
		final List<String> updatedTitles = new ArrayList<String>();
		volatile boolean libraryLoaded;
		/** The songs that can be played changed with the online devices. */
		volatile boolean playableChanged;

		@Override
		public synchronized void onPlaybackStateChanged(PlaybackState playbackState, Boolean shuffle) {
			states.add(playbackState);
		}

		@Override
		public synchronized void onLibrarySongsUpdated(Collection<SongMsg> updatedSongs, boolean playerStateUpdated) {
			libraryLoaded = true;
			playableChanged |= playerStateUpdated;
			if (updatedSongs != null) {
				for (SongMsg s : updatedSongs) {
					updatedTitles.add(s.title);
				}
			}
		}
	}

	@Test
	public void serverStateAndDeltasReachPlayerAndListeners() throws Exception {
		BackendService service = startService();
		signUp(service, "dee@example.com");
		Remote lib = new Remote("dee@example.com", "lib", "MP");
		lib.upload("One", "Two");
		logIn(service);
		Recorder ui = new Recorder();
		service.addListener(ui, "test", null);

		// the login's state: the library device is online
		DeviceMsg online = service.getPlayerController().getPlayerState().getOnlineDevice(lib.deviceId);
		assertTrue(online != null && online.isOnline());

		// deltas through the hub: another device pauses, and adds a song
		lib.call("POST", "/backend/toggle_pause?paused=true&v=20140921", "");
		awaitTrue("paused delta", () -> ui.states.contains(PlaybackState.PAUSED));
		assertEquals(PlaybackState.PAUSED, service.getPlayerController().getPlayerState().getPlaybackState());
		lib.upload("Three");
		awaitTrue("library delta", () -> ui.updatedTitles.contains("Three"));
		service.onLogout();
	}

	@Test
	public void controlsReachTheServer() throws Exception {
		BackendService service = startService();
		signUp(service, "eve@example.com");
		Remote lib = new Remote("eve@example.com", "lib", "MP");
		lib.upload("One");
		Recorder ui = new Recorder();
		service.addListener(ui, "test", null);
		logIn(service);
		// the login's library is applied in the background
		awaitTrue("library", () -> ui.libraryLoaded);
		ArtworkBackend player = service.getPlayerController();
		// the devices streamed to: this one (before a song plays, which would pick it itself)
		long me = service.getSessionId().longValue();
		player.setStreamingClients(Arrays.asList(Long.toString(me)));
		awaitTrue("streaming to this device", () -> Boolean.TRUE.equals(lib.state().getOnlineDevice(me).isStreamingTo));

		// next: the song is picked here and played through backend/play_song
		player.playNext(CATEGORY, LABEL);
		awaitTrue("playing", () -> lib.state().isPlaying());
		assertEquals("One", lib.state().currentlyPlayingSong.title);
		awaitTrue("playing here", () -> player.getPlayerState().isPlaying());

		// pause: true pauses
		player.setPlaying(true, CATEGORY, LABEL);
		awaitTrue("paused", () -> lib.state().getPlaybackState() == PlaybackState.PAUSED);

		// previous at the start of the only song plays it again
		player.playPrevious(CATEGORY, LABEL);
		awaitTrue("previous", () -> lib.state().isPlaying());
		assertEquals("One", lib.state().currentlyPlayingSong.title);

		// volume of a device
		player.onStateMessage((byte) 40, Long.toString(lib.deviceId));
		awaitTrue("volume", () -> lib.state().getOnlineDevice(lib.deviceId).getVolume() == 40);
		service.onLogout();
	}

	/**
	 * With the local player registered a picked song's delta travels in backend/play_song; a delta
	 * flushed without a song to play (the queue's songs are on a device gone offline) goes up with
	 * devices/sync.
	 */
	@Test
	public void skippingOfflineSongsSyncsTheQueue() throws Exception {
		BackendService service = startService();
		signUp(service, "fay@example.com");
		Remote lib = new Remote("fay@example.com", "lib", "MP");
		List<SongMsg> songs = lib.upload("One", "Two");
		Recorder ui = new Recorder();
		service.addListener(ui, "test", null);
		logIn(service);
		awaitTrue("library", () -> ui.libraryLoaded);
		ArtworkBackend player = service.getPlayerController();
		// the other device queues both songs, at the first
		PlayerQueueDelta queue = new PlayerQueueDelta(0);
		queue.ids = Arrays.asList(songs.get(0).id, songs.get(1).id);
		lib.call("PUT", "/devices/sync?v=20140921", new PlayerStateDeltaMsg().queue(queue).toJson());
		awaitTrue("queue here", () -> player.getPlayerState().getPlayerQueue().ids.size() == 2);
		// then goes offline: its songs can't be played here
		lib.call("GET", "/devices/device_offline?device_id=" + lib.deviceId, null);
		awaitTrue("songs offline", () -> ui.playableChanged);

		// next skips "Two", finds nothing to play, and the new queue position goes up in devices/sync
		player.playNext(CATEGORY, LABEL);
		awaitTrue("position synced", () -> lib.state().getPlayerQueue().getPosition() == 1);
		assertEquals(1, player.getPlayerState().getPlayerQueue().getPosition());
		service.onLogout();
	}
}
