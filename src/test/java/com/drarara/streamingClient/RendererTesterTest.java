/*
 * Tests the renderer tester tools. The first test runs ExternalSocketRendererDummyProcess in a
 * child JVM and ExternalSocketRendererController in a thread, both on the same free port. It types
 * keys into the controller through a pipe that replaces System.in, reads the commands the dummy
 * prints, and fetches the served song over HTTP. The other tests check that end of input ends
 * RendererTester, and that a wake-up given before the wait is kept.
 */
package com.drarara.streamingClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RendererTesterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 60000)
	public void testerDrivesTheDummyRendererWhileServingTheFile() throws Exception {
		// 300 KiB of seeded random bytes, so a full GET can be compared byte for byte.
		byte[] song = new byte[300 * 1024];
		new Random(3).nextBytes(song);
		final File songFile = tmp.newFile("song.mp3");
		FileOutputStream fo = new FileOutputStream(songFile);
		fo.write(song);
		fo.close();
		// Opens and closes a socket only to learn a free port for both sides.
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();

		// The child JVM gets this test's class path so it can load the dummy class.
		Process dummy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"),
				ExternalSocketRendererDummyProcess.class.getName(), Integer.toString(port)).start();
		// The controller reads keys from System.in; the original is restored in finally.
		InputStream stdin = System.in;
		PipedOutputStream keys = new PipedOutputStream();
		System.setIn(new PipedInputStream(keys));
		Thread tester = new Thread() {
			@Override
			public void run() {
				ExternalSocketRendererController.main(new String[] { Integer.toString(port), songFile.getPath() });
			}
		};
		try {
			tester.start();
			BufferedReader printed = new BufferedReader(new InputStreamReader(dummy.getInputStream()));

			keys.write('r');
			keys.flush();
			String render = printed.readLine();
			// The URL is the fourth space-separated token, index 3 as used below; "recieved"
			// matches the dummy's output as printed.
			assertTrue(render, render.matches("recieved Command: RENDER http://localhost:\\d+/stream\\?media_id=123&play_id=432&device_id=42 true"));
			assertArrayEquals(song, (byte[]) get(render.split(" ")[3], null)[2]);
			// a byte range is answered 206 and ends; a reversed one is answered too
			Object[] part = get(render.split(" ")[3], "bytes=100-199");
			assertEquals(206, part[0]);
			assertEquals("bytes 100-199/" + song.length, part[1]);
			assertArrayEquals(Arrays.copyOfRange(song, 100, 200), (byte[]) part[2]);
			// A start after the end, 500 to 100, is answered 416.
			assertEquals(416, get(render.split(" ")[3], "bytes=500-100")[0]);

			// Seven keys, one for each of the seven commands read back below, in order; x is last.
			keys.write("nvpoisx".getBytes());
			keys.flush();
			tester.join(30000);
			List<String> commands = new ArrayList<String>();
			for (int i = 0; i < 7; i++) {
				commands.add(printed.readLine());
			}
			assertEquals(Arrays.asList("recieved Command: RENDER_NEXT " + render.split(" ")[3] + " true",
					"recieved Command: SET_VOLUME 20", "recieved Command: PAUSE true",
					"recieved Command: PAUSE false", "recieved Command: IS_RENDERING", "recieved Command: STOP",
					"recieved Command: SHUTDOWN"), commands);
			// the renderer told SHUTDOWN ends, so a tester that started it can quit
			assertTrue(dummy.waitFor(10, TimeUnit.SECONDS));
		} finally {
			System.setIn(stdin);
			dummy.destroy();
			tester.join(30000);
		}
	}

	/** GETs the URL, with a Range header if given, on a connection of its own: status, Content-Range, body. */
	private static Object[] get(String url, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setReadTimeout(20000);
		if (range != null) {
			c.setRequestProperty("Range", range);
		}
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Below 400 only, since HttpURLConnection.getInputStream throws on error codes such as
		// 416.
		if (c.getResponseCode() < 400) {
			InputStream in = c.getInputStream();
			for (int n; (n = in.read(buf)) > 0;) {
				got.write(buf, 0, n);
			}
		}
		Object[] answer = {c.getResponseCode(), c.getHeaderField("Content-Range"), got.toByteArray()};
		c.disconnect();
		return answer;
	}

	/** Piped keys or Ctrl-D: the end of input ends the tester as x does. */
	@Test(timeout = 20000)
	public void testerEndsAtEndOfInput() throws Exception {
		// An empty stream is at end of input at once; the timeout fails the test if the tester
		// does not return.
		RendererTester.runFromFile(new NoRendererController(null, true), tmp.newFile("song.mp3").getPath(),
				new ByteArrayInputStream(new byte[0]));
	}

	/** y typed right after t: the wake-up comes before the render waits for it and is not lost. */
	@Test(timeout = 20000)
	public void startPlaybackTypedBeforeTheWaitIsKept() {
		BlockingRequest sync = new BlockingRequest();
		// wakeAll comes before waitForOthers, so the test passes only if that earlier wake-up lets
		// the wait return within the timeout.
		sync.wakeAll();
		sync.waitForOthers(0);
	}
}
