package com.drarara.android.commons.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.backend.player.ArtworkBackend;
import com.drarara.messaging.model.PlayerQueue.PlayerQueueDelta;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.SongMsg;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A song of this device's library, streamed to this device: the server's stream messages
 * reach StreamManager, the relay serves the stream, and AndroidStreamRenderer plays it in Android's
 * MediaPlayer. Robolectric's MediaPlayer is given what Android's would read: the test opens the
 * player's URL and reads the start of the stream.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServiceRenderTest extends BackendServiceHarness {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	final List<String> opened = new CopyOnWriteArrayList<String>();
	final Map<String, byte[]> streamStarts = new ConcurrentHashMap<String, byte[]>();
	final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();

	@After
	public void resetPlayers() {
		ShadowMediaPlayer.resetStaticState();
	}

	/** Like Android's media framework, the stream is read apart from the caller's thread. */
	private ShadowMediaPlayer.MediaInfo open(DataSource source) {
		String url;
		try {
			Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			url = (String) f.get(source);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		opened.add(url);
		new Thread(() -> {
			try {
				InputStream in = new URL(url).openStream();
				byte[] start = new byte[4];
				int n = 0;
				for (int r; n < 4 && (r = in.read(start, n, 4 - n)) > 0;) {
					n += r;
				}
				in.close();
				streamStarts.put(url, start);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		return new ShadowMediaPlayer.MediaInfo(10000, 0);
	}

	@Test
	public void songIsRenderedHere() throws Exception {
		File mp3 = BackendServiceLibraryTest.writeMp3(tmp.newFile("song.mp3"), 400);
		FakeMediaStore.addSong(1, mp3.getAbsolutePath(), 10000, "Artist", "Album", "Song", "1", 7);
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(this::open);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		BackendService service = startService();
		signUp(service, "kim@example.com");
		Remote viewer = new Remote("kim@example.com", "viewer", "CT");
		BackendServicePlayerTest.Recorder ui = new BackendServicePlayerTest.Recorder();
		service.addListener(ui, "test", null);
		logIn(service);
		// uploaded, and known here from the server's answer
		awaitTrue("library uploaded", () -> ui.updatedTitles.contains("Song"));
		String me = service.getSessionId().toString();
		ArtworkBackend player = service.getPlayerController();
		player.setStreamingClients(Arrays.asList(me));
		awaitTrue("streaming here", () -> Boolean.TRUE.equals(viewer.state().getOnlineDevice(Long.parseLong(me)).isStreamingTo));

		// the first song's hub line sets the stream hub up and starts the song together; the song
		// is rendered from its start, and the service is in the foreground while it streams
		player.playNext(StringResources.ga_category_ouya, StringResources.ga_label_remote_control_client);
		awaitTrue("streaming", () -> shadowOf(service).getLastForegroundNotification() != null);
		awaitTrue("stream opened", () -> streamStarts.keySet().stream().anyMatch(u -> u.contains("play_id=1")));
		String url = opened.stream().filter(u -> u.contains("play_id=1")).findFirst().get();
		assertTrue(url, url.contains("close_at_end_of_song=true"));
		// MPEG audio frame sync: the relay serves the file's bytes
		assertEquals((byte) 0xFF, streamStarts.get(url)[0]);
		assertEquals((byte) 0xFB, streamStarts.get(url)[1]);
		awaitTrue("playing in MediaPlayer", () -> players.stream().anyMatch(p -> shadowOf(p).isReallyPlaying()));
		service.onLogout();
	}

	/**
	 * When a song of this device's library ends, the next one of the queue is streamed and played
	 * here; a song of another device that starts then stops this device's end-of-song timer.
	 */
	@Test
	public void nextSongOfThisLibraryFollows() throws Exception {
		for (int i = 1; i <= 2; i++) {
			File mp3 = BackendServiceLibraryTest.writeMp3(tmp.newFile(i + ".mp3"), 200);
			FakeMediaStore.addSong(i, mp3.getAbsolutePath(), 5000, "Artist", "Album", "Song " + i, "" + i, 7);
		}
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(this::open);
		BackendService service = startService();
		signUp(service, "ned@example.com");
		Remote viewer = new Remote("ned@example.com", "viewer", "CT");
		logIn(service);
		awaitTrue("library uploaded", () -> viewer.library().size() == 2);
		List<SongMsg> songs = viewer.library();
		PlayerQueueDelta queue = new PlayerQueueDelta(0);
		queue.ids = Arrays.asList(songs.get(0).id, songs.get(1).id);
		viewer.call("PUT", "/devices/sync?v=20140921", new PlayerStateDeltaMsg().queue(queue).toJson());
		viewer.call("POST", "/backend/play_song?songId=" + songs.get(0).id + "&v=20140921", "");
		awaitTrue("first song opened", () -> opened.size() == 1 && streamStarts.containsKey(opened.get(0)));
		awaitTrue("next song opened", () -> opened.size() == 2 && streamStarts.containsKey(opened.get(1)));
		assertEquals(songs.get(1).title, viewer.state().currentlyPlayingSong.title);
		Remote laptop = new Remote("ned@example.com", "laptop", "MP");
		Long other = laptop.upload("Other").stream().filter(x -> x.title.equals("Other")).findFirst().get().id;
		viewer.call("POST", "/backend/play_song?songId=" + other + "&v=20140921", "");
		// past the end of this device's song
		Thread.sleep(7000);
		assertEquals("Other", viewer.state().currentlyPlayingSong.title);
		service.onLogout();
	}

	/** A song another device plays to this one opens the player here, though nothing played at login. */
	@Test
	public void songOfAnotherDeviceIsRenderedHere() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(this::open);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// the laptop's stream server, at the address it logs in with and the server's stream port
		byte[] song = Files.readAllBytes(BackendServiceLibraryTest.writeMp3(tmp.newFile("one.mp3"), 400).toPath());
		HttpServer stream = HttpServer.create(new InetSocketAddress("127.0.0.2", 9885), 0);
		stream.createContext("/", x -> {
			x.sendResponseHeaders(200, song.length);
			x.getResponseBody().write(song);
			x.close();
		});
		stream.start();
		BackendService service = startService();
		signUp(service, "lou@example.com");
		Remote laptop = new Remote("lou@example.com", "laptop&ip=127.0.0.2", "MP,CT");
		List<SongMsg> songs = laptop.upload("One");
		logIn(service);
		laptop.call("POST", "/backend/set_streaming_clients?deviceId=" + service.getSessionId() + "&v=20140921", "");
		laptop.call("POST", "/backend/play_song?songId=" + songs.get(0).id + "&v=20140921", "");
		awaitTrue("playing in MediaPlayer", () -> players.stream().anyMatch(p -> shadowOf(p).isReallyPlaying()));
		// the loudest step is the player's full volume
		laptop.call("PUT", "/backend/set_volume?volume=100&deviceId=" + service.getSessionId() + "&v=20140921", "");
		awaitTrue("full volume", () -> players.stream().anyMatch(p -> shadowOf(p).getLeftVolume() == 1.0F));
		service.onLogout();
		stream.stop(0);
	}
}
