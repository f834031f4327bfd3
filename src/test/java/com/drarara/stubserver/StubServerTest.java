/*
 * Runs client classes (ServerLoginSession, QrAuthClient, OnAirMessagingClient, LocalPlayerBackend,
 * CoverArtManager) and plain HTTP calls against a StubServer started afresh for each test. setUp
 * also gives LocalDataStorage a FilePersistence in a temporary folder with device id 42, and the
 * tests read the stored token, email and device id back from it. Messages that handlers receive on
 * their own threads land in the shared received queue, which next searches by type and predicate.
 * Asynchronous results come through Result, whose get waits for one value. Most tests sign up with
 * signedUp and then call login before other requests.
 */
package com.drarara.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drarara.ClientHandlers;
import com.drarara.ConnectionListener;
import com.drarara.DeviceType;
import com.drarara.LibraryImportListener;
import com.drarara.PlayerEventHandler;
import com.drarara.ResultCallback;
import com.drarara.StreamingHubListener;
import com.drarara.auth.signin.QrAuthClient;
import com.drarara.messaging.OnAirMessageHubConnector;
import com.drarara.messaging.OnAirMessagingClient;
import com.drarara.messaging.control.ControllerMessage;
import com.drarara.messaging.control.MediaProviderMessage;
import com.drarara.messaging.control.StreamingHubMessage;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.LibUpdateMsg;
import com.drarara.messaging.model.LoginResponseMsg;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.ServerStateUpdateMsg;
import com.drarara.messaging.model.SettingsMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.UrlCallback;
import com.drarara.session.PlaybackDispatcher;
import com.drarara.session.LocalPlayerBackend;
import com.drarara.session.ServerLoginSession;
import com.drarara.StreamSource;
import com.drarara.util.ApiUtils;
import com.drarara.util.DummyPersistenceProvider;
import com.drarara.util.FilePersistence;
import com.drarara.util.LocalDataStorage;
import com.drarara.util.OnAirUrlBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The server stand-in answers the client's own requests: device login and the hub first, then
 * sign-in and sign-up, sync, library upload with cover art, and player control.
 */
public class StubServerTest {

	/**
	 * Not a JUnit rule, so setUp creates it and tearDown deletes it by hand.
	 */
	private final TemporaryFolder tmp = new TemporaryFolder();
	private StubServer server;
	/**
	 * Filled by Recorder on handler threads and drained by next on the test thread, hence a
	 * blocking queue.
	 */
	private final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
	/**
	 * Set only by tests that open a hub channel; tearDown closes it when present.
	 */
	private OnAirMessagingClient messaging;

	@Before
	public void setUp() throws Exception {
		tmp.create();
		server = StubServer.start(0);
		server.pointClientHere();
		FilePersistence persistence = new FilePersistence(null, tmp.newFolder("data").getAbsolutePath());
		persistence.setDeviceId(42L);
		// Registers this persistence with LocalDataStorage; the tests' later
		// LocalDataStorage.get() calls read this same storage.
		LocalDataStorage.get(persistence).reloadData();
		LocalDataStorage.get().getDeviceData().useLongPolling = false;
	}

	@After
	public void tearDown() throws Exception {
		// The client channel is closed before the server stops.
		if (messaging != null) messaging.close();
		server.stop();
		tmp.delete();
	}

	/** Records what the hub and player-control replies hand the device's handlers. */
	private final class Recorder implements PlayerEventHandler, LibraryImportListener, StreamingHubListener {
		/**
		 * Only the message callbacks record anything; lookups return null, and settings, library
		 * updates and sources are ignored.
		 */
		public UrlCallback getSession() { return null; }
		public void onControllerMessage(ControllerMessage message) { received.add(message); }
		public void onPlayerStateDelta(PlayerStateDeltaMsg delta) { received.add(delta); }
		public SongMsg getSongById(Long songId) { return null; }
		public void onLibrarySettings(SettingsMsg.LibraryImporterSettings settings) { }
		public void onMediaProviderMessage(MediaProviderMessage message) { received.add(message); }
		public void onLibraryUpdate(LibUpdateMsg updateMsg) { }
		public SettingsMsg.LibraryImporterSettings getLibrarySettings() { return null; }
		public void onHubMessage(StreamingHubMessage hubMsg) { received.add(hubMsg); }
		public void onSource(StreamSource source) { }
	}

	private ClientHandlers recordingHandlers() {
		ClientHandlers handlers = new ClientHandlers();
		// One Recorder serves as player, library and hub listener, so every recorded message
		// shares one queue.
		Recorder r = new Recorder();
		handlers.setPlayerListener(r);
		handlers.setLibraryListener(r);
		handlers.setHubListener(r);
		return handlers;
	}

	/** The first received message of the type that passes the check (handlers run on threads of their own). */
	@SuppressWarnings("unchecked")
	private <T> T next(Class<T> type, Check<T> check) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		List<Object> seen = new ArrayList<Object>();
		try {
			while (true) {
				// Polls for the time left, at least 1 ms so the timeout never reaches zero or
				// below; after 20 s poll returns null and the assertion fails, naming the type.
				Object o = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				assertNotNull("no " + type.getSimpleName() + " arrived", o);
				// isInstance is checked before the cast, so check.ok only sees objects of the
				// asked type.
				if (type.isInstance(o) && check.ok((T) o)) return (T) o;
				seen.add(o);
			}
		} finally {
			// Skipped messages are put back even when the assertion fails, but at the tail, so a
			// later next still finds them though their order among newer ones shifts.
			received.addAll(seen);
		}
	}

	/**
	 * Has a single method, so the tests pass lambdas.
	 */
	private interface Check<T> {
		boolean ok(T t);
	}

	private static final class Result<T> extends ResultCallback<T> {
		final BlockingQueue<Object> q = new LinkedBlockingQueue<Object>();
		@Override public void handleResult(T r) { q.add(r); }
		/**
		 * Errors are queued as text, so an assertEquals against TRUE or FALSE fails and shows the
		 * error.
		 */
		@Override public void onError(String error) { q.add("error: " + error); }
		Object get() throws InterruptedException {
			// Waits up to 20 s for the first result or error.
			Object o = q.poll(20, TimeUnit.SECONDS);
			assertNotNull("no result", o);
			return o;
		}
	}

	private static ServerLoginSession signedUp(String user) throws Exception {
		ServerLoginSession session = new ServerLoginSession(null);
		Result<Boolean> done = new Result<Boolean>();
		// Sign-up leaves a token in LocalDataStorage, which the sign-up test reads afterwards.
		session.signUp(user, "secret", "Ann", "Lee", done);
		assertEquals(Boolean.TRUE, done.get());
		return session;
	}

	private static LoginResponseMsg login(ServerLoginSession session, String localId) throws Exception {
		session.setDeviceInfo(Arrays.asList(DeviceType.CT, DeviceType.MP, DeviceType.SC, DeviceType.SH), "Living room TV", localId, 9884);
		final BlockingQueue<Object> q = new LinkedBlockingQueue<Object>();
		boolean ok = session.login(false, new ConnectionListener() {
			public void onConnected() { q.add("connected"); }
			public void onDisconnected() { q.add("disconnected"); }
			public void onReconnecting() { q.add("reconnecting"); }
			public void onError(String error) { q.add("error " + error); }
			public void onLoginResponse(LoginResponseMsg response) { q.add(response); }
			public void onClosed() { }
		});
		// login returns false on failure, and the message then shows the first event queued, such
		// as an error text.
		assertTrue("login failed: " + q.peek(), ok);
		// Takes the first queued event and casts it, so the login response has to be the first
		// event the listener recorded.
		return (LoginResponseMsg) q.poll();
	}

	/** Another device of the signed-in user logs in with the client's request builder and headers. */
	private static long loginOther(String localId, String types) throws Exception {
		// A plain GET to devices/login; types is a comma-separated list of role names, and the
		// device id is read from the parsed response.
		String r = ApiUtils.httpGet(new OnAirUrlBuilder("devices").appendSegment("login").addParam("local_id", localId)
				.addParam("device_name", localId).addParam("types", types).addParam("v", 20140921).toString());
		return LoginResponseMsg.fromJson(r).deviceId;
	}

	private static SongMsg song(long tempId, String title, int track) {
		SongMsg s = new SongMsg();
		// Negative temporary ids mark songs the server has not numbered yet; the upload response
		// maps them to server ids.
		s.temporaryInternalId = tempId;
		s.artist = "The Band";
		s.album = "The Album";
		s.title = title;
		s.trackNo = track;
		s.time = 200;
		return s;
	}

	@Test
	public void deviceLoginAndHubTellOtherDevicesOfTheChange() throws Exception {
		ServerLoginSession session = signedUp("ann@example.org");
		LoginResponseMsg lr = login(session, "tv-1");
		assertEquals("ann@example.org", lr.userId);
		assertEquals(lr.deviceId, LocalDataStorage.get().getDeviceData().globalDeviceId.longValue());
		// The login response names the StubServer's own base URL as message server for this
		// device.
		assertEquals(server.baseUrl(), lr.messageServers.getMessageServer(Long.toString(lr.deviceId), null));
		// Only this device is online so far.
		assertEquals(1, lr.stateUpdate.playerStateUpdate.onlineDevices.size());

		// the streaming comet channel of the client's hub connector gets the other device's login
		messaging = new OnAirMessagingClient(null, lr.deviceId, recordingHandlers());
		messaging.setMessageHubConnector(new OnAirMessageHubConnector(lr, LocalDataStorage.get()));
		// Waits up to 400 × 50 ms = 20 s for the hub to see this device's channel, so the other
		// device's login is announced on an open channel.
		for (int i = 0; i < 400 && !server.hub.isConnected(Long.toString(lr.deviceId)); i++) Thread.sleep(50);
		assertTrue(server.hub.isConnected(Long.toString(lr.deviceId)));
		final long phone = loginOther("phone-1", "CT,SC");
		// Waits for a player-state delta carrying a DEVICES change; other messages stay queued.
		PlayerStateDeltaMsg ui = next(PlayerStateDeltaMsg.class, d -> d.containsChange(PlayerStateDeltaMsg.ChangeType.DEVICES));
		// The first device in the delta is the phone, online and with the SC role.
		DeviceMsg d = ui.devicesDelta.get(0);
		assertEquals(Long.valueOf(phone), d.id);
		assertTrue(d.isOnline());
		assertTrue(d.hasRole(DeviceType.SC));

		// a logout closes the device's channel and tells the other devices
		ApiUtils.httpPost(new OnAirUrlBuilder("devices").appendSegment("device_offline").addParam("device_id", phone)
				.addParam("device_logout", true).addParam("user", "ann@example.org").toString(), "");
		ui = next(PlayerStateDeltaMsg.class, x -> x.containsChange(PlayerStateDeltaMsg.ChangeType.DEVICES));
		assertFalse(ui.devicesDelta.get(0).isOnline());
		assertEquals(Long.valueOf(phone), ui.devicesDelta.get(0).id);
	}

	@Test
	public void signUpSignInAndQrSignIn() throws Exception {
		ServerLoginSession session = signedUp("bo@example.org");
		String token = LocalDataStorage.get().getDeviceData().getToken();
		// Sign-up left a token with this prefix in device data.
		assertTrue(token.startsWith("oat_"));

		Result<Boolean> wrong = new Result<Boolean>();
		session.signIn("bo@example.org", "not it", wrong);
		// A wrong password reaches handleResult as FALSE rather than onError, since an error would
		// queue a string.
		assertEquals(Boolean.FALSE, wrong.get());
		Result<Boolean> again = new Result<Boolean>();
		session.signUp("bo@example.org", "not it", null, null, again);
		// Signing up again with an address already taken also gives FALSE.
		assertEquals(Boolean.FALSE, again.get());
		Result<Boolean> right = new Result<Boolean>();
		session.signIn("bo@example.org", "secret", right);
		assertEquals(Boolean.TRUE, right.get());

		// QR: the waiting device long-polls the hub; the signed-in device approves its URL
		QrAuthClient qr = QrAuthClient.create();
		Result<Boolean> qrDone = new Result<Boolean>();
		ServerLoginSession tv = new ServerLoginSession(null);
		qr.requestQrToken(qrDone, tv);
		// Fetching the QR URL with this client's current sign-in approves it; the page names the
		// signed-in account.
		String page = ApiUtils.httpGet(qr.buildQrUrl());
		assertTrue(page, page.contains("bo@example.org"));
		// The waiting session's request then completes with TRUE.
		assertEquals(Boolean.TRUE, qrDone.get());
		assertEquals("bo@example.org", LocalDataStorage.get().getDeviceData().userEmail);
		// The QR sign-in stored a new token in place of the one from sign-up.
		assertFalse(token.equals(LocalDataStorage.get().getDeviceData().getToken()));

		// Google: the authenticator's token names the account; the temp token comes back as SignInTask reads it
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(com.drarara.RequestBuilder.authenticateGoogleRequest()).openConnection();
		c.setRequestProperty("Authorization", "GoogleLogin auth=kim@gmail.example");
		// The redirect's location header and the response body are parsed together into a user id
		// and a temporary token.
		com.drarara.messaging.model.SignInResponseMsg google = ApiUtils.parseSignInResponse(c.getHeaderField("location"), ApiUtils.readText(c.getInputStream()));
		Result<Boolean> viaGoogle = new Result<Boolean>();
		tv.signInWithTempToken(google.userId, google.token, viaGoogle);
		assertEquals(Boolean.TRUE, viaGoogle.get());
		assertEquals("kim@gmail.example", LocalDataStorage.get().getDeviceData().userEmail);

		Result<Boolean> fb = new Result<Boolean>();
		tv.signInWithFacebook("app|facebook-token-1", fb);
		assertEquals(Boolean.TRUE, fb.get());
		// The Facebook token yields an account whose address ends in the StubServer's Facebook
		// domain.
		assertTrue(LocalDataStorage.get().getDeviceData().userEmail.endsWith("@facebook.example"));
	}

	@Test
	public void syncAppliesTheDeltaAndAnswersTheAskedState() throws Exception {
		login(signedUp("cy@example.org"), "tv-3");
		String url = new OnAirUrlBuilder("devices").appendSegment("sync").addParam("playerState", true).addParam("devices", true)
				.addParam("v", 20140921).toString();
		// Only playerState and devices are asked, so the reply has no library part; the shuffle in
		// the sent delta comes back applied.
		ServerStateUpdateMsg r = ServerStateUpdateMsg.fromJson(ApiUtils.httpPut(url, new PlayerStateDeltaMsg().shuffle(Boolean.TRUE).toJson()));
		assertTrue(r.playerStateUpdate.isShuffle());
		// One device update, since only this device has logged in.
		assertEquals(1, r.deviceUpdates.size());
		assertEquals(null, r.libraryUpdates);
		// without credentials the client gets its denial text
		LocalDataStorage.get().getDeviceData().setToken("oat_forged");
		// After the stored token is replaced, the StubServer answers with plain denial text
		// instead of JSON.
		assertEquals("AUTHENTICATION DENIED!", ApiUtils.httpPut(url, ""));
	}

	@Test
	public void libraryUploadGetsIdsAndCoverArt() throws Exception {
		LoginResponseMsg lr = login(signedUp("di@example.org"), "tv-4");
		LibUpdateMsg up = new LibUpdateMsg();
		// Marked whole-library, which the end of the test uses to drop a song missing from a later
		// upload.
		up.wholeLibrary = true;
		up.incompleteUpdate = false;
		up.changedSongs = new ArrayList<SongMsg>(Arrays.asList(song(-7, "First", 1), song(-8, "Second", 2)));
		String lib = new OnAirUrlBuilder("lib").appendSegment("update").addParam("lib_id", lr.deviceId).toString();
		com.drarara.messaging.model.LibUpdateResponseMsg resp = ApiUtils.createGson().fromJson(ApiUtils.httpPut(lib,
				ApiUtils.createGson().toJson(up)), com.drarara.messaging.model.LibUpdateResponseMsg.class);
		// Row 0 holds server ids and row 1 the temporary ids in the same order: ids[1][0] is -7,
		// so ids[0][0] is the server id of First, used below.
		long[][] ids = resp.getMappedIDs();
		assertEquals(2, ids[0].length);
		assertEquals(-7L, ids[1][0]);
		// Both songs come back as lacking cover art, and this list feeds the resolver.
		assertEquals(2, resp.songsWithoutCoverArt.size());

		// the client's image search and upload give the album its cover, served at the asked size
		com.drarara.coverart.CoverArtManager covers = new com.drarara.coverart.CoverArtManager(lr.deviceId,
				new com.drarara.coverart.FileCoverArtResolver(), new com.drarara.coverart.BingCoverArtResolver());
		covers.resolveAlbumCoverArts(resp.songsWithoutCoverArt);
		String url = new OnAirUrlBuilder("devices").appendSegment("sync").addParam("library", true).toString();
		SongMsg first = null;
		// Polls the library sync every 100 ms, up to 200 times or 20 s, until First has an image
		// URL, since the cover appears only after resolveAlbumCoverArts has returned.
		for (int i = 0; i < 200 && (first == null || first.imageUrl == null); i++) {
			Thread.sleep(100);
			for (SongMsg s : ServerStateUpdateMsg.fromJson(ApiUtils.httpPut(url, "")).libraryUpdates.changedSongs) {
				if (s.id.longValue() == ids[0][0]) first = s;
			}
		}
		covers.shutdown();
		assertNotNull(first.imageUrl);
		// libIds names the uploading device's id.
		assertEquals(String.valueOf(lr.deviceId), first.libIds);
		// Appending =s100 asks for a 100-pixel image; the check takes the larger side, so any
		// aspect ratio passes.
		java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(
				ApiUtils.executeForBytes(new org.apache.http.client.methods.HttpGet(first.imageUrl + "=s100"))));
		assertEquals(100, Math.max(img.getWidth(), img.getHeight()));

		// a whole-library upload without the second song drops it
		up.changedSongs = new ArrayList<SongMsg>(Arrays.asList(song(-9, "First", 1)));
		ApiUtils.httpPut(lib, ApiUtils.createGson().toJson(up));
		// Only the one song of the last whole-library upload is left.
		assertEquals(1, ServerStateUpdateMsg.fromJson(ApiUtils.httpPut(url, "")).libraryUpdates.changedSongs.size());
	}

	@Test
	public void playerControlStreamsFromTheDeviceThatHasTheSong() throws Exception {
		LoginResponseMsg lr = login(signedUp("ed@example.org"), "tv-5");
		LibUpdateMsg up = new LibUpdateMsg();
		// Not marked whole-library; one song with temporary id -1.
		up.changedSongs = new ArrayList<SongMsg>(Arrays.asList(song(-1, "Only", 1)));
		ApiUtils.httpPut(new OnAirUrlBuilder("lib").appendSegment("update").addParam("lib_id", lr.deviceId).toString(),
				ApiUtils.createGson().toJson(up));

		ClientHandlers handlers = recordingHandlers();
		messaging = new OnAirMessagingClient(null, lr.deviceId, handlers);
		// The backend shares the recording handlers and the messaging client, so replies to its
		// requests reach the received queue.
		LocalPlayerBackend player = new LocalPlayerBackend(new DummyPersistenceProvider(), new PlaybackDispatcher(), handlers,
				lr.deviceId, null, messaging);
		// The FALSE toggle leads to a playSong command for the uploaded song.
		player.togglePause(Boolean.FALSE);
		MediaProviderMessage m = next(MediaProviderMessage.class, x -> x.containsCommand(MediaProviderMessage.Command.playSong));
		final Long songId = m.songId;
		assertNotNull(songId);
		// This device is both the source and the sole destination of the stream.
		assertEquals(Arrays.asList(lr.deviceId), m.newSHConfig.get(lr.deviceId).destinationIds);
		// Matches the hub message by the song id taken from the playSong command.
		StreamingHubMessage s = next(StreamingHubMessage.class, x -> songId.equals(x.forSongId));
		assertEquals(Arrays.asList(lr.deviceId), s.getDestinationIds());
		PlayerStateDeltaMsg ui = next(PlayerStateDeltaMsg.class, x -> x.containsChange(PlayerStateDeltaMsg.ChangeType.NEW_SONG));
		assertEquals("Only", ui.newSong.title);

		player.togglePause(Boolean.TRUE);
		// The TRUE toggle leads to a changePlaybackState command with PAUSED.
		m = next(MediaProviderMessage.class, x -> x.containsCommand(MediaProviderMessage.Command.changePlaybackState));
		assertEquals(com.drarara.messaging.model.PlayerStateMsg.PlaybackState.PAUSED, m.newPlaybackState);
		player.shutdown();
	}
}
