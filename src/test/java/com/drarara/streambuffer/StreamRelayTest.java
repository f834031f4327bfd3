package com.drarara.streambuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarara.ClientHandlers;
import com.drarara.device.DeviceController;
import com.drarara.messaging.control.StreamingHubMessage;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SongTruncater;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The stream relay and the stream hub around it: a stream handed to the hub is served over HTTP to several
 * receivers, uploaded to a relay server, or taken from a peer hub that pushes it.
 */
public class StreamRelayTest {

	/** The hub as BufferedStreamer builds it; the subclass only reaches the hub's StreamManager. */
	static final class Hub extends DeviceController {
		Hub(ClientHandlers handlers) {
			super(5L, null, handlers);
		}

		StreamingNode node() {
			return session.registry;
		}
	}

	/** One receiver: GETs the URL, optionally with a Range header, and returns status, Content-Range and body. */
	static final class Get implements Callable<Object[]> {
		final String url;
		final String range;

		Get(String url, String range) {
			this.url = url;
			this.range = range;
		}

		@Override
		public Object[] call() throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setReadTimeout(20000);
			if (range != null) {
				c.setRequestProperty("Range", range);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
			}
			return new Object[] {c.getResponseCode(), c.getHeaderField("Content-Range"), body.toByteArray()};
		}
	}

	/** A song of the given length as a media provider sends it: its divider with marker (song 7, play 8), then the bytes. */
	static byte[] songStream(byte[] song) throws java.io.IOException {
		new Random(song.length).nextBytes(song);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(SongTruncater.createDivider(new NextSongMarker(7L, 8L, 16000, (long) song.length, false)));
		stream.write(song);
		return stream.toByteArray();
	}

	@Test
	public void servesSongFromStartAndFromByteRangeToSeveralReceivers() throws Exception {
		byte[] song = new byte[100000];
		byte[] stream = songStream(song);

		ClientHandlers handlers = new ClientHandlers();
		Hub hub = new Hub(handlers);
		StreamingNode node = hub.node();
		ExecutorService receivers = Executors.newFixedThreadPool(3);
		try {
			String url = node.streamServer.getUrl(false) + "DraraRa.mp3?media_id=7&play_id=8";
			// The receivers ask for the song before it starts, as renderers do, and wait for it.
			Future<Object[]> first = receivers.submit(new Get(url, null));
			awaitWaitingReceivers(node, 1);
			// media players ask for an open range, which gets the whole stream
			Future<Object[]> second = receivers.submit(new Get(url, "bytes=0-"));
			awaitWaitingReceivers(node, 2);
			Future<Object[]> range = receivers.submit(new Get(url, "bytes=1000-2999"));
			awaitWaitingReceivers(node, 3);

			handlers.getHubListener().onSource(
					new InputStreamProvider(new ByteArrayInputStream(stream), null, null));

			assertArrayEquals(song, (byte[]) first.get(30, TimeUnit.SECONDS)[2]);
			assertArrayEquals(song, (byte[]) second.get(30, TimeUnit.SECONDS)[2]);
			Object[] part = range.get(30, TimeUnit.SECONDS);
			assertEquals(206, part[0]);
			assertEquals("bytes 1000-2999/100000", part[1]);
			assertArrayEquals(Arrays.copyOfRange(song, 1000, 3000), (byte[]) part[2]);
		} finally {
			receivers.shutdownNow();
			node.shutdown();
		}
	}

	/** The relay server: keeps each POSTed body. */
	static final class RelayServer implements HttpHandler {
		final LinkedBlockingQueue<byte[]> bodies = new LinkedBlockingQueue<byte[]>();

		@Override
		public void handle(HttpExchange exchange) throws java.io.IOException {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
			}
			bodies.add(body.toByteArray());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		}
	}

	@Test
	public void uploadsSongToRelayServerOnHubMessage() throws Exception {
		byte[] song = new byte[300000];
		byte[] stream = songStream(song);

		RelayServer relay = new RelayServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", relay);
		server.start();
		ClientHandlers handlers = new ClientHandlers();
		Hub hub = new Hub(handlers);
		try {
			handlers.getHubListener().onHubMessage(new StreamingHubMessage().switchOnRelay(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/relay?stream=5"));
			handlers.getHubListener().onSource(
					new InputStreamProvider(new ByteArrayInputStream(stream), null, null));

			byte[] body = relay.bodies.poll(30, TimeUnit.SECONDS);
			// The upload carries the song behind its divider, marked as seen by this hub.
			SongTruncater truncater = new SongTruncater();
			byte[] rest = truncater.process(body);
			assertTrue(truncater.nextSongFound);
			assertEquals(7L, truncater.getNextSong().songId);
			assertTrue(truncater.getNextSong().hasSeenDevice(5L));
			assertArrayEquals(song, rest);
		} finally {
			hub.node().shutdown();
			server.stop(0);
		}
	}

	@Test
	public void servesStreamPushedByPeerHubAfterNewInputMessage() throws Exception {
		assertPushedSongServed(false);
	}

	/** A renderer probing the stream with HEAD gets its headers at once, without waiting for the song. */
	@Test
	public void answersHeadProbeWithoutWaitingForSong() throws Exception {
		Hub hub = new Hub(new ClientHandlers());
		StreamingNode node = hub.node();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(
					node.streamServer.getUrl(false) + "DraraRa.mp3?media_id=7&play_id=8").openConnection();
			c.setRequestMethod("HEAD");
			c.setReadTimeout(5000);
			assertEquals(200, c.getResponseCode());
			assertEquals("audio/mpeg", c.getContentType());
		} finally {
			node.shutdown();
		}
	}

	/** A connection to the hub port that never sends its header does not keep a peer hub from pushing. */
	@Test
	public void servesPushedStreamAfterSilentConnectionToHubPort() throws Exception {
		assertPushedSongServed(true);
	}

	/** After a newInput message, a song that a peer hub pushes (after a silent connection to the hub port, if asked) reaches a waiting receiver. */
	private static void assertPushedSongServed(boolean silentConnectionFirst) throws Exception {
		byte[] song = new byte[100000];
		byte[] stream = songStream(song);
		ClientHandlers handlers = new ClientHandlers();
		Hub hub = new Hub(handlers);
		StreamingNode node = hub.node();
		ExecutorService receivers = Executors.newFixedThreadPool(1);
		try (Socket silent = new Socket()) {
			StreamingHubMessage input = new StreamingHubMessage(StreamingHubMessage.Command.newInput);
			input.activateDirectInput();
			handlers.getHubListener().onHubMessage(input);
			if (silentConnectionFirst) {
				silent.connect(new InetSocketAddress("127.0.0.1", StreamManager.getCode()));
			}
			Future<Object[]> receiver = receivers.submit(
					new Get(node.streamServer.getUrl(false) + "DraraRa.mp3?media_id=7&play_id=8", null));
			awaitWaitingReceivers(node, 1);

			// A peer hub pushes its stream as RemoteStreamHubConnector does.
			try (Socket peer = new Socket("127.0.0.1", StreamManager.getCode())) {
				OutputStream out = peer.getOutputStream();
				out.write("PUT / HTTP/1.1\r\nUser-Agent: OnAir_MediaProvider\r\nConnection: keep-alive\r\n\r\n".getBytes());
				out.write(stream);
			}
			assertArrayEquals(song, (byte[]) receiver.get(30, TimeUnit.SECONDS)[2]);
		} finally {
			receivers.shutdownNow();
			node.shutdown();
		}
	}

	/** A receiver that keeps the bytes it is sent, without song dividers. */
	static final class Kept extends Receiver {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		Kept() {
			super(null, "kept");
			outStream = bytes;
		}

		@Override
		public void addNextSongMarker(NextSongMarker marker) {
		}
	}

	/** A newcomer after a compaction that a lagging receiver held back starts at the current song, not on older data. */
	@Test
	public void newcomerAfterCompactionStartsAtCurrentSong() throws Exception {
		StreamBuffer buffer = new StreamBuffer(1, "compaction", 0);
		try {
			buffer.startSong(new NextSongMarker(1L, 1L, 0, 1000L, false));
			for (int i = 0; i < 130; i++) {
				buffer.write(new byte[] {1});
			}
			Kept lagging = new Kept();
			for (int i = 0; i < 121; i++) {
				buffer.send(lagging);
			}
			buffer.startSong(new NextSongMarker(2L, 2L, 0, 1000L, false));
			buffer.write(new byte[] {2});
			buffer.housekeep();

			Kept newcomer = new Kept();
			buffer.send(newcomer);
			buffer.send(newcomer);
			assertArrayEquals(new byte[] {2}, newcomer.bytes.toByteArray());
		} finally {
			buffer.reset();
		}
	}

	/** Reads ending in byte 99 (a divider may start there) keep their order when the next read shows it was none. */
	@Test
	public void truncaterPutsBackTrailing99WhenNoDividerFollows() throws Exception {
		SongTruncater truncater = new SongTruncater();
		ByteArrayOutputStream before = new ByteArrayOutputStream();
		before.write(truncater.process(new byte[] {1, 2, 99}));
		before.write(truncater.process(new byte[] {3, 4, 99}));
		ByteArrayOutputStream last = new ByteArrayOutputStream();
		last.write(new byte[] {5, 6});
		last.write(SongTruncater.createDivider(new NextSongMarker(9L, 1L, 16000, false)));
		last.write(new byte[] {7, 8});
		byte[] rest = truncater.process(last.toByteArray());
		assertTrue(truncater.nextSongFound);
		assertEquals(9L, truncater.getNextSong().songId);
		// ProviderReader writes leadingBytes to the previous song, then the rest to the new one.
		before.write(truncater.leadingBytes);
		assertArrayEquals(new byte[] {1, 2, 99, 3, 4, 99, 5, 6}, before.toByteArray());
		assertArrayEquals(new byte[] {7, 8}, rest);
	}

	private static void awaitWaitingReceivers(StreamingNode node, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			int waiting = 0;
			for (Collection<?> c : node.waitingReceivers.values()) {
				waiting += c.size();
			}
			if (waiting >= count) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("receiver did not reach the node", false);
	}
}
