/*
 * Drives MediaRouter and VlcRenderer against a shell script that runs the VlcStandIn program, and
 * checks the commands that program reports. VlcRenderer's process output goes through its logger,
 * where a handler strips a fixed prefix and collects the lines in vlcSaid, which awaitVlcSaid
 * waits on. useVlcAt sets the program path property and clears VlcLauncher's cached path so the
 * next launch looks again; tearDown undoes both. setUp points the web UI property at a local port
 * that has just been closed.
 */
package com.drarara.streamingClient.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drarara.playback.UrlCallback;
import com.drarara.streamingClient.vlc.VlcLauncher;
import com.drarara.streamingClient.vlc.VlcRenderer;
import com.drarara.util.OnAirUrlBuilder;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.videolan.vlc.VlcStandIn;

public class MediaRouterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** What the VLC stand-in printed, as VlcRenderer logs its process output. */
	final List<String> vlcSaid = new ArrayList<String>();
	/**
	 * Logger.getLogger returns the shared instance for this name, so the handler added to it sees
	 * records logged under VlcRenderer's class name.
	 */
	final Logger vlcLog = Logger.getLogger(VlcRenderer.class.getName());
	final Handler vlcOutput = new Handler() {
		@Override
		public void publish(LogRecord record) {
			String line = record.getMessage();
			// Keeps only lines with this prefix and stores the rest of each line; notifyAll wakes
			// awaitVlcSaid, which waits on the same list.
			if (line != null && line.startsWith("process VLC says: VLC stand-in: ")) {
				synchronized (vlcSaid) {
					vlcSaid.add(line.substring("process VLC says: VLC stand-in: ".length()));
					vlcSaid.notifyAll();
				}
			}
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@Before
	public void setUp() throws Exception {
		// no desktop web UI here: the browser renderer posts to a closed local port
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		System.setProperty("com.drarara.webUi", "http://127.0.0.1:" + closed.getLocalPort());
		closed.close();
		vlcLog.addHandler(vlcOutput);
	}

	@After
	public void tearDown() throws Exception {
		// The logger is shared across tests, so without removal it would keep feeding this
		// instance's list.
		vlcLog.removeHandler(vlcOutput);
		System.clearProperty("com.drarara.vlc");
		useVlcAt(null);
	}

	/** Points VlcLauncher at the given program, dropping the path it found before. */
	static void useVlcAt(String path) throws Exception {
		// A null path leaves the property as it is and only clears the cached path.
		if (path != null) {
			System.setProperty("com.drarara.vlc", path);
		}
		Field found = VlcLauncher.class.getDeclaredField("vlcPath");
		found.setAccessible(true);
		found.set(null, null);
	}

	/** A script that starts the VLC stand-in as VlcLauncher starts VLC. */
	File vlcStandIn() throws Exception {
		File vlc = tmp.newFile("vlc");
		FileWriter script = new FileWriter(vlc);
		// exec replaces the shell with the current JVM's java, so the launcher talks to that
		// process; "$@" passes on every argument, and TieredStopAtLevel=1 keeps the JIT at the C1
		// compiler, which shortens start-up.
		script.write("#!/bin/sh\nexec '" + System.getProperty("java.home") + "/bin/java' -XX:TieredStopAtLevel=1 -cp '"
				+ new File(VlcStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath()
				+ "' org.videolan.vlc.VlcStandIn \"$@\"\n");
		script.close();
		// Without the execute bit the launcher could not run the script.
		vlc.setExecutable(true);
		return vlc;
	}

	@Test
	public void songIsRenderedPausedRestartedTurnedDownAndStoppedOnVlc() throws Exception {
		useVlcAt(vlcStandIn().getPath());

		MediaRouter router = new MediaRouter(7, null);
		// The six calls from here on map in order onto the six expected lines below: add, pause,
		// pause again, volume, stop, quit.
		router.sendSync(OnAirUrlBuilder.fromUrl("http://127.0.0.1:9885/DraraRa.mp3?play_id=1"), null, null);
		router.setEnabled(true);
		router.setEnabled(false);
		// Starting from volume 256, the byte 40 shows up as volume 80 in the expected output.
		router.writeByte((byte) 40);
		router.reset();
		router.finish();

		String input = "input http://127.0.0.1:9885/DraraRa.mp3?play_id=1&close_at_end_of_song=false";
		assertEquals(Arrays.asList(
				"add http://127.0.0.1:9885/DraraRa.mp3?play_id=1&close_at_end_of_song=false -> state playing, volume 256, " + input,
				"pause -> state paused, volume 256, " + input,
				"pause -> state playing, volume 256, " + input,
				"volume 80 -> state playing, volume 80, " + input,
				"stop -> state stopped, volume 80, " + input,
				"quit"), awaitVlcSaid(6));
	}

	@Test
	public void vlcStartedAgainAfterFinishPlaysTheNextSong() throws Exception {
		useVlcAt(vlcStandIn().getPath());
		VlcRenderer vlc = new VlcRenderer(7);
		// Flush then finish with no song yields only quit, showing the first process ran and was
		// told to exit.
		vlc.flush();
		vlc.finish();
		assertEquals(Arrays.asList("quit"), awaitVlcSaid(1));
		// the killer thread lets go of the quit VLC about a second later
		Field process = VlcRenderer.class.getDeclaredField("process");
		process.setAccessible(true);
		long end = System.currentTimeMillis() + 10000;
		while (process.get(vlc) != null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}

		vlc.flush();
		vlc.sendSync(OnAirUrlBuilder.fromUrl("http://127.0.0.1:9885/DraraRa.mp3?play_id=2"), null, null);
		vlc.finish();

		String input = "input http://127.0.0.1:9885/DraraRa.mp3?play_id=2&close_at_end_of_song=false";
		// vlcSaid keeps every line since setUp, so the first quit is still at the head of this
		// list.
		assertEquals(Arrays.asList(
				"quit",
				"add http://127.0.0.1:9885/DraraRa.mp3?play_id=2&close_at_end_of_song=false -> state playing, volume 256, " + input,
				"quit"), awaitVlcSaid(3));
	}

	@Test
	public void fileTypeNoRendererTakesIsReportedByNoRendererController() throws Exception {
		// A path to a file that is never created, so no VLC can be launched.
		useVlcAt(new File(tmp.getRoot(), "no-vlc-here").getPath());
		final List<String> told = new ArrayList<String>();
		UrlCallback user = new UrlCallback() {
			@Override
			public void onUrl(String message) {
				told.add(message);
			}
		};
		MediaRouter router = new MediaRouter(7, user);

		// Between them, connect and sendSync deliver both messages below to the callback, in this
		// order.
		assertFalse(router.connect("flac", user));
		router.sendSync(OnAirUrlBuilder.fromUrl("http://127.0.0.1:9885/DraraRa.flac?play_id=1"), null, null);

		assertEquals(Arrays.asList(
				"No media player found to play files of type flac! \r\nPlease install VLC (videolan.org) to add support!",
				"No media player found on your system. Please install VLC or Windows Media Player if you want to listen to music locally!"),
				told);
	}

	/**
	 * Waits up to 15 s for at least the given number of lines and returns a copy made under the
	 * lock; on timeout it returns what arrived, so the assertion shows the lines seen.
	 */
	private List<String> awaitVlcSaid(int lines) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		synchronized (vlcSaid) {
			while (vlcSaid.size() < lines && System.currentTimeMillis() < end) {
				vlcSaid.wait(end - System.currentTimeMillis());
			}
			return new ArrayList<String>(vlcSaid);
		}
	}
}
