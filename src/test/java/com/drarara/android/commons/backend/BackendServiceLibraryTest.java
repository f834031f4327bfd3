/*
 * Each test builds its own fixtures: writeMp3 and writeJpeg write files into the temporary folder,
 * and addMediaStoreSong lists them in FakeMediaStore, whose static rows the harness clears before
 * each test, then registers it as the "media" provider. The first test signs up, logs in and
 * watches the uploaded library through a Remote of the same user. The second runs
 * MediaStoreScanner on its own. The third uses a SongStore with no service at all.
 */
package com.drarara.android.commons.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.drarara.ResultCallback;
import com.drarara.android.commons.backend.player.AlbumArtLocator;
import com.drarara.android.commons.backend.player.MediaStoreScanner;
import com.drarara.android.commons.storage.SongStore;
import com.drarara.library.LibrarySong;
import com.drarara.messaging.model.SongMsg;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * This device's media is read from the MediaStore and uploaded with lib/update, its album art
 * is found and uploaded, and the cover art is downloaded for display through the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServiceLibraryTest extends BackendServiceHarness {

	/**
	 * A fresh folder for each test, deleted afterwards, so the same file names can be used in
	 * every test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz). */
	static File writeMp3(File file, int frames) throws Exception {
		// Every frame is the same array, a four-byte header followed by zeros, so the file is 417
		// × frames bytes: 400 frames give 166800 bytes.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x44;
		OutputStream os = new FileOutputStream(file);
		for (int i = 0; i < frames; i++) os.write(frame);
		os.close();
		return file;
	}

	static File writeJpeg(File file) throws Exception {
		// noise, so that the file is above the 4096 bytes a cover needs
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		// The fixed seed makes the noise, and so the JPEG's size, the same on every run.
		java.util.Random r = new java.util.Random(7);
		for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) img.setRGB(x, y, r.nextInt());
		ImageIO.write(img, "jpg", file);
		return file;
	}

	/** Android's MediaStore knows one song, in the album with id 7 whose art is a file. */
	File addMediaStoreSong() throws Exception {
		File song = writeMp3(tmp.newFile("song.mp3"), 400);
		// The scanner splits the track field "1005" into disc 1 and track 5, as the next test
		// asserts. The last argument, 7, is the album id that keys the art on the next line.
		FakeMediaStore.addSong(1, song.getAbsolutePath(), 180000, "Artist", "Album", "Song", "1005", 7);
		FakeMediaStore.albumArt.put("7", writeJpeg(tmp.newFile("album7.jpg")).getAbsolutePath());
		// Registered under the "media" authority, so the app's MediaStore queries reach
		// FakeMediaStore.
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		return song;
	}

	@Test
	public void importsUploadsAndShowsCoverArt() throws Exception {
		addMediaStoreSong();
		BackendService service = startService();
		// Sign-up must come before the Remote is made: it signs in with the same address and
		// PASSWORD, so the account has to exist.
		signUp(service, "jo@example.com");
		Remote viewer = new Remote("jo@example.com", "viewer", "CT");
		logIn(service);
		// This device's id. The libIds of the uploaded song is expected to equal it, which shows
		// that the song came from this device's library.
		String me = service.getSessionId().toString();

		// uploaded with lib/update, then its cover art with lib/uploaded_cover_art
		awaitTrue("song with cover", () -> viewer.library().size() == 1 && viewer.library().get(0).imageUrl != null);
		// Read again after the wait, so imageUrl is already set and can be handed to loadImage.
		SongMsg song = viewer.library().get(0);
		assertEquals("Song", song.title);
		assertEquals(me, song.libIds);

		// shown: downloaded at the asked size, then served from the cache
		AtomicReference<Bitmap> shown = new AtomicReference<Bitmap>();
		ResultCallback<Bitmap> show = new ResultCallback<Bitmap>() {
			@Override
			public void handleResult(Bitmap bitmap) {
				shown.set(bitmap);
			}
		};
		// The first load is asynchronous: the Bitmap comes through the callback once it has been
		// downloaded at the 64 asked for.
		service.getPlayerController().loadImage(song.imageUrl, 64, show);
		awaitTrue("cover downloaded", () -> shown.get() != null);
		assertEquals(64, shown.get().getWidth());
		// The second call returns a cached Bitmap at once, and assertSame requires the very object
		// that the first load delivered.
		assertSame(shown.get(), service.getPlayerController().loadImage(song.imageUrl, 64, show));
		assertNotNull(shown.get());
		// Logging out ends the session before the harness stops the server in its @After.
		service.onLogout();
	}

	@Test
	public void mediaStoreTrackHoldsDiscAndTrack() throws Exception {
		// Both rows share one directory and album, and their titles differ. scanNewFiles gets an
		// empty set of known files, so both rows count as new.
		File song = writeMp3(tmp.newFile("a.mp3"), 10);
		FakeMediaStore.addSong(1, song.getAbsolutePath(), 180000, "A", "B", "One", "1005", 7);
		FakeMediaStore.addSong(2, song.getAbsolutePath().replace("a.mp3", "b.mp3"), 180000, "A", "B", "Twelve", "12", 7);
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		BackendService service = startService();
		MediaStoreScanner scanner = new MediaStoreScanner(service, new AlbumArtLocator(service));
		Map<String, LibrarySong> byTitle = new HashMap<String, LibrarySong>();
		for (LibrarySong s : scanner.scanNewFiles(new HashSet<String>())) {
			byTitle.put(s.title, s);
		}
		// Worked through: "1005" gives disc 1 and track 5, while "12" gives disc 0 and track 12.
		assertEquals(Integer.valueOf(1), byTitle.get("One").discNo);
		assertEquals(Integer.valueOf(5), byTitle.get("One").trackNo);
		assertEquals(Integer.valueOf(0), byTitle.get("Twelve").discNo);
		assertEquals(Integer.valueOf(12), byTitle.get("Twelve").trackNo);
	}

	/**
	 * Only id and title are set, which is all that the store test reads back.
	 */
	static SongMsg song(long id, String title) {
		SongMsg s = new SongMsg();
		s.id = id;
		s.title = title;
		return s;
	}

	@Test
	public void storedSongsStayReadableWhileSongsAreSaved() throws Exception {
		// The store is made with null and the temporary folder as its directory, then opened for
		// id 1.
		SongStore store = new SongStore(null, tmp.getRoot().getAbsolutePath());
		store.open(RuntimeEnvironment.getApplication(), 1L);
		store.saveSongs(Arrays.asList(song(1, "One"), song(2, "Two")));
		// The iterator is taken before the second save. Reading it afterwards must still work, and
		// it is expected to yield all three songs, including the one saved after it was created.
		Iterator<SongMsg> songs = store.getSongs().iterator();
		store.saveSongs(Arrays.asList(song(3, "Three")));
		HashSet<String> titles = new HashSet<String>();
		while (songs.hasNext()) titles.add(songs.next().title);
		assertEquals(new HashSet<String>(Arrays.asList("One", "Two", "Three")), titles);
	}
}
