/*
 * Checks that server state reaches the local player backend and that local actions go up to the
 * server. setUp starts a local HTTP server that records each request as "METHOD URI body" and
 * points the client at it through the com.drarara.server property. It also builds a
 * PlaybackDispatcher whose listener turns callbacks into strings on the events queue, and a
 * LocalPlayerBackend over them. Tests feed state either as hub messages through
 * OnAirMessagingClient.executeMessage or straight through applyServerUpdate. They then await
 * listener events or poll the recorded requests.
 */
package com.drarara.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarara.ClientHandlers;
import com.drarara.messaging.OnAirMessagingClient;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;
import com.drarara.messaging.model.ServerStateUpdateMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.StationDetailsMsg;
import com.drarara.player.state.PlayerEventAdapter;
import com.drarara.util.DummyPersistenceProvider;
import com.drarara.util.LocalDataStorage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Server state and deltas reach the player state and its listeners; local picks go up to the server. */
public class LocalPlayerBackendTest {

	/**
	 * Formatted with the id twice, for id and title; the later tests replace the libIds value "5"
	 * with "4", an id missing from STATE's online devices, to make a song unplayable.
	 */
	static final String SONG = "{\"id\":%d,\"title\":\"T%d\",\"artist\":\"A\",\"album\":\"B\",\"libIds\":\"5\"}";
	/**
	 * Song 6 playing 3 seconds in, device 5 online with role MP, shadow queue [8], queue 6,7,8 at
	 * position 0, library songs 6 to 8; "]}}" occurs only at the very end, so tests replace it to
	 * append songs to changedSongs.
	 */
	static final String STATE = "{\"playerStateUpdate\":{\"playbackState\":\"PLAYING\",\"currentlyPlayingSong\":"
			+ String.format(SONG, 6, 6) + ",\"playbackSecondsElapsed\":3,"
			+ "\"onlineDevices\":[{\"id\":5,\"name\":\"tv\",\"roles\":[\"MP\"],\"isOnline\":true}],"
			+ "\"shadowQueue\":[8],\"playerQueue\":{\"ids\":[6,7,8],\"position\":0}},"
			+ "\"libraryUpdates\":{\"changedSongs\":[" + String.format(SONG, 6, 6) + "," + String.format(SONG, 7, 7) + ","
			+ String.format(SONG, 8, 8) + "]}}";

	/**
	 * Filled by the dispatcher listener and drained by await, which discards events that do not
	 * match.
	 */
	final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	/**
	 * Filled by the server handler; tests poll it with a timeout, and null means no request came.
	 */
	final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	HttpServer server;
	PlaybackDispatcher dispatcher;
	ClientHandlers handlers;
	LocalPlayerBackend backend;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, read back when the property is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Reads the body to its end so the recorded line holds all of it.
			for (int b; (b = in.read()) != -1;) body.write(b);
			// getRequestURI includes the query, which the startsWith checks depend on.
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
			// A length of -1 sends 200 with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		// Set only after start, since the port is known only then.
		System.setProperty("com.drarara.server", "http://127.0.0.1:" + server.getAddress().getPort());
		LocalDataStorage.initDummy();

		dispatcher = new PlaybackDispatcher();
		dispatcher.addListener(new PlayerEventAdapter() {
			public void onNewSong(SongMsg song, Integer offset) { events.add("song " + song.id + " at " + offset); }
			public void onPlaybackStateChanged(PlaybackState state, Boolean shuffle) { events.add("state " + state); }
			public void onStationDetails(StationDetailsMsg details) { events.add("station " + details.nextSongs.get(0).id); }
			public void onLibraryDevicesUpdated(boolean updating, java.util.Collection<DeviceMsg> devices) { events.add("library " + updating + " " + devices.size()); }
		}, "ui");
		handlers = new ClientHandlers();
		// 5L is the device id the tests treat as this device, matching device 5 in STATE.
		backend = new LocalPlayerBackend(new DummyPersistenceProvider(), dispatcher, handlers, 5L, null, null);
	}

	@After
	public void tearDown() {
		// Stops playback through the dispatcher before the server goes away.
		dispatcher.onPlaybackStateChanged(PlaybackState.STOPPED, null);
		server.stop(0);
	}

	/**
	 * Each poll waits up to ten seconds; events that do not match are dropped, so consecutive
	 * awaits need their events in that order.
	 */
	void await(String event) throws InterruptedException {
		for (String e; (e = events.poll(10, TimeUnit.SECONDS)) != null;) {
			if (e.equals(event)) return;
		}
		throw new AssertionError("no event " + event);
	}

	@Test
	public void hubStateThenDeltaReachPlayerStateAndListeners() throws Exception {
		// Not kept: the test needs only what the constructor does with the dispatcher, backend and
		// handlers.
		new ControllerSession(null, dispatcher, backend, handlers);
		OnAirMessagingClient hub = new OnAirMessagingClient(null, 5L, handlers);
		try {
			// STATE is wrapped in a "c" state_update command and ended with CRLF.
			hub.executeMessage("{\"c\":{\"command\":\"state_update\",\"stateUpdate\":" + STATE + "}}\r\n", null);
			// The offset 3 comes from playbackSecondsElapsed in STATE.
			await("song 6 at 3");
			await("state PLAYING");
			PlayerStateMsg state = backend.getPlayerState();
			assertEquals(Long.valueOf(6), state.currentlyPlayingSong.id);
			// Device 5 is the only online device and holds role MP.
			assertEquals(1, state.getOnlineMPs().size());
			assertEquals(java.util.Arrays.asList(8L), state.shadowQueue);
			assertTrue(backend.store.isInLibrary(backend.store.getSong(8L)));

			// A "ui" delta that changes only PLAYBACK_STATE.
			hub.executeMessage("{\"ui\":{\"change\":[\"PLAYBACK_STATE\"],\"playbackState\":\"PAUSED\"}}", null);
			await("state PAUSED");
			assertEquals(PlaybackState.PAUSED, backend.getPlayerState().getPlaybackState());
			// The listener reports the first of nextSongs, here song 9.
			hub.executeMessage("{\"c\":{\"command\":\"station_update\",\"stationQueueUpdate\":[" + String.format(SONG, 9, 9) + "]}}\r\n", null);
			await("station 9");
			// what came from the server is not sent back up
			assertNull(requests.poll(500, TimeUnit.MILLISECONDS));
		} finally {
			hub.close();
		}
	}

	@Test
	public void localNextPickGoesUpAsSyncDeltaOrWithPlaySong() throws Exception {
		// STATE gives queue 6,7,8 at position 0, so next is song 7.
		backend.applyServerUpdate(ServerStateUpdateMsg.fromJson(STATE), false);

		// no local player: the backend is asked to play the song, the queue move is synced
		backend.playNext();
		// The play and the sync are separate requests that may arrive in either order.
		String play = requests.poll(10, TimeUnit.SECONDS), sync = requests.poll(10, TimeUnit.SECONDS);
		// Swaps them so play holds the POST and sync holds the PUT.
		if (play.startsWith("PUT")) { String s = play; play = sync; sync = s; }
		assertTrue(play, play.startsWith("POST /backend/play_song?songId=7&libId=5&"));
		assertTrue(sync, sync.startsWith("PUT /devices/sync?v=20140921 {"));
		// Position moves from 0 to 1.
		assertTrue(sync, sync.contains("\"change\":[\"QUEUE\"]") && sync.contains("\"position\":1"));

		// with this device's player registered, the queue move travels inside play_song
		new ControllerSession(null, dispatcher, backend, handlers);
		// Position 1 to 2, playing song 8.
		backend.playNext();
		play = requests.poll(10, TimeUnit.SECONDS);
		assertNotNull(play);
		assertTrue(play, play.startsWith("POST /backend/play_song?songId=8&dib=true&"));
		assertTrue(play, play.contains("\"playerStateUpdate\":{\"change\":[\"QUEUE\"]") && play.contains("\"position\":2"));
		// No separate sync request follows the play_song.
		assertNull(requests.poll(500, TimeUnit.MILLISECONDS));
	}

	/** Next skips a song whose device is offline once, and plays the song after it. */
	@Test
	public void nextSkipsAnOfflineSongToThePlayableOne() throws Exception {
		String offline = String.format(SONG, 9, 9).replace("\"5\"", "\"4\"");
		// Queue becomes 6,9,7, and song 9 is added to the library with libIds "4".
		backend.applyServerUpdate(ServerStateUpdateMsg.fromJson(STATE.replace("[6,7,8]", "[6,9,7]").replace("]}}", "," + offline + "]}}")), false);
		backend.playNext();
		String play = requests.poll(10, TimeUnit.SECONDS), sync = requests.poll(10, TimeUnit.SECONDS);
		if (play.startsWith("PUT")) { String s = play; play = sync; sync = s; }
		assertTrue(play, play.startsWith("POST /backend/play_song?songId=7&"));
		// Song 9 at position 1 is skipped and song 7 at position 2 is played.
		assertTrue(sync, sync.contains("\"position\":2"));
	}

	/** Next gives up after fifty offline songs in a row and plays none of them. */
	@Test
	public void nextStopsAfterFiftyOfflineSongs() throws Exception {
		// Queue 6 then ids 100 to 149, which is fifty songs, all with libIds "4".
		StringBuilder ids = new StringBuilder("6"), offline = new StringBuilder();
		for (int id = 100; id < 150; id++) {
			ids.append(",").append(id);
			offline.append(",").append(String.format(SONG, id, id).replace("\"5\"", "\"4\""));
		}
		backend.applyServerUpdate(ServerStateUpdateMsg.fromJson(STATE.replace("[6,7,8]", "[" + ids + "]").replace("]}}", offline + "]}}")), false);
		backend.playNext();
		// Drains until a second passes with nothing; any play_song request fails the test.
		for (String r; (r = requests.poll(1, TimeUnit.SECONDS)) != null;) {
			assertFalse(r, r.startsWith("POST /backend/play_song"));
		}
	}

	/** A volume change for this device goes up, and is cached, clamped to 100 even with no local stream. */
	@Test
	public void volumeForThisDeviceIsSentClampedWithoutLocalStream() throws Exception {
		backend.applyServerUpdate(ServerStateUpdateMsg.fromJson(STATE), false);
		// 120 is above the 100 that the assertions expect.
		backend.onStateMessage((byte) 120, null);
		String put = requests.poll(10, TimeUnit.SECONDS);
		assertNotNull(put);
		assertTrue(put, put.startsWith("PUT /backend/set_volume?volume=100&deviceId=5&"));
		assertEquals(Byte.valueOf((byte) 100), backend.getPlayerState().getOnlineDevice(5L).volume);
	}

	/** Two songs queued before the next sync both go after the current song; the queue stays. */
	@Test
	public void twoSongsQueuedInARowKeepTheQueue() throws Exception {
		backend.applyServerUpdate(ServerStateUpdateMsg.fromJson(STATE), false);
		backend.host.addToQueue(java.util.Arrays.asList(new SongMsg(9L)));
		backend.host.addToQueue(java.util.Arrays.asList(new SongMsg(10L)));
		// Each added song goes right after current song 6, so 10, added last, comes before 9.
		assertEquals(java.util.Arrays.asList(6L, 10L, 9L, 7L, 8L), backend.host.getState().getPlayerQueue().ids);
	}

	/** A device's library update is reported, even after a full-state clear, and stays in the state until it ends. */
	@Test
	public void libraryUpdateOfADeviceStaysInTheStateUntilItEnds() throws Exception {
		new ControllerSession(null, dispatcher, backend, handlers);
		OnAirMessagingClient hub = new OnAirMessagingClient(null, 5L, handlers);
		try {
			// A full-state clear that marks device 5 as updating its library; the listener reports
			// updating true with one device.
			hub.executeMessage("{\"ui\":{\"clearExistingState\":true,\"change\":[\"LIBRARY\"],\"updatingDevice\":{\"id\":5}}}", null);
			await("library true 1");
			// A later delta that does not mention the library must leave the updating device in
			// place.
			hub.executeMessage("{\"ui\":{\"change\":[\"PLAYBACK_STATE\"],\"playbackState\":\"PAUSED\"}}", null);
			await("state PAUSED");
			assertEquals(java.util.Arrays.asList(5L), backend.getPlayerState().updatingLibDevices);
		} finally {
			hub.close();
		}
	}
}
