/*
 * Feeds raw hub text to OnAirMessagingClient.executeMessage and checks where each JSON line lands:
 * c and ui reach the player listener and sc reaches the streaming client, all collected in
 * received. A local HTTP server records the method and URI of each request, which reveals the
 * device_offline call made for a message meant for another device. The last test checks
 * DelimitedReader on its own with a stream that yields one byte per read.
 */
package com.drarara.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarara.ClientHandlers;
import com.drarara.PlayerEventHandler;
import com.drarara.StreamingClient;
import com.drarara.messaging.control.ControllerMessage;
import com.drarara.messaging.control.StreamingClientMessage;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.StreamSession;
import com.drarara.playback.UrlCallback;
import com.drarara.util.DelimitedReader;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Each hub line goes to the handler its field names: c and ui to the player, sc to the streaming client. */
public class OnAirMessagingClientTest {

	final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
	final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
	HttpServer server;
	OnAirMessagingClient client;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			// A length of -1 sends the 200 with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		System.setProperty("com.drarara.server", "http://127.0.0.1:" + server.getAddress().getPort());

		ClientHandlers handlers = new ClientHandlers();
		// The client's own device id is 5.
		client = new OnAirMessagingClient(null, 5L, handlers);
		// registered after the client exists, as BackendService's controllers do
		handlers.setPlayerListener(new PlayerEventHandler() {
			public UrlCallback getSession() { return null; }
			public void onControllerMessage(ControllerMessage message) { received.add(message); }
			public void onPlayerStateDelta(PlayerStateDeltaMsg delta) { received.add(delta); }
			public SongMsg getSongById(Long songId) { return null; }
		});
		handlers.setStreamingClient(new StreamingClient() {
			public void send(StreamingClientMessage message) { received.add(message); }
			public StreamSession getSession() { return null; }
		});
	}

	@After
	public void tearDown() {
		client.close();
		server.stop(0);
	}

	@Test
	public void hubLinesReachTheirHandlers() throws Exception {
		// A status line and a non-JSON line come before the command; only the JSON line yields a
		// message, and a null device id is accepted.
		client.executeMessage("HTTP/1.1 200 OK\r\nnot json\r\n{\"c\":{\"command\":\"logoutDevice\"}}\r\n", null);
		ControllerMessage c = (ControllerMessage) received.poll(10, TimeUnit.SECONDS);
		assertEquals(ControllerMessage.Command.logoutDevice, c.command);

		// Device 5 is the client's own id.
		client.executeMessage("{\"ui\":{\"change\":[\"PLAYBACK_STATE\"],\"playbackState\":\"PAUSED\"}}", 5L);
		PlayerStateDeltaMsg ui = (PlayerStateDeltaMsg) received.poll(10, TimeUnit.SECONDS);
		assertEquals(PlayerStateMsg.PlaybackState.PAUSED, ui.playbackState);
		assertTrue(ui.containsChange(PlayerStateDeltaMsg.ChangeType.PLAYBACK_STATE));

		client.executeMessage("{\"sc\":{\"command\":\"pause\"}}\r\n", null);
		StreamingClientMessage sc = (StreamingClientMessage) received.poll(10, TimeUnit.SECONDS);
		assertEquals(StreamingClientMessage.Command.pause, sc.command);
		// Nothing else arrived, so the non-JSON lines were dropped.
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void messageForAnotherDeviceIsDroppedAndThatDeviceMarkedOffline() throws Exception {
		// 99 is not this client's id.
		client.executeMessage("{\"c\":{\"command\":\"logoutDevice\"}}", 99L);
		String request = requests.poll(10, TimeUnit.SECONDS);
		// The offline device id is the first query parameter; the rest of the query is not
		// checked.
		assertTrue(request, request.startsWith("PUT /devices/device_offline?device_id=99&"));
		// The command itself is not delivered.
		assertNull(received.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void characterSplitBetweenTwoReadsOfAHubLineStaysWhole() throws Exception {
		// Each read returns one byte, so the two UTF-8 bytes of é arrive in separate reads, and
		// decoding one read at a time would break the character.
		InputStream oneByteAtATime = new ByteArrayInputStream("{\"name\":\"Caf\u00e9\"}\r\n".getBytes("UTF-8")) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		// The delimiter is stripped from the returned message.
		assertEquals("{\"name\":\"Caf\u00e9\"}", new DelimitedReader(oneByteAtATime, "\r\n").readMessage());
	}
}
