/*
 * Tests MediaLibrary and LibraryImporter end to end against a local HTTP server on /lib/. The
 * server answers lib/update by giving new ids to the songs sent and reporting them all as lacking
 * cover art, and it queues every /lib/ request for next(). The first test writes tagged MP3 files
 * and a folder image into a temporary tree and points the library folders at it. It then follows
 * the uploads and the media index written to files.dat, which storedIndex reads back through a
 * fresh FilePersistence, and goes on to a deletion and a refresh. The second test calls
 * diffAgainstLibrary directly, with no server.
 */
package com.drarara.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drarara.SongIdentifier;
import com.drarara.coverart.CoverArtManager;
import com.drarara.coverart.FileCoverArtResolver;
import com.drarara.messaging.model.LibUpdateMsg;
import com.drarara.messaging.model.LibUpdateResponseMsg;
import com.drarara.messaging.model.SettingsMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.util.ApiUtils;
import com.drarara.util.FilePersistence;
import com.drarara.util.LocalDataStorage;
import com.drarara.util.LocalDataStorage.User_Data.MediaIndexEntry;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A folder of tagged audio files is read into the library index and sent with lib/update; the
 * server's ids land in the media index (files.dat), local folder art is uploaded, and a deleted
 * file is sent as deleted, and a refresh sends only what changed.
 */
public class LibraryImporterTest {

	/**
	 * Not a rule: the test creates it and tearDown deletes it by hand.
	 */
	private final TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<String[]>();
	/**
	 * Counter for server ids, kept across requests within a test so each song gets a new id: the
	 * first two songs get 1000 and 1001, and the third gets 1002.
	 */
	private long nextId;

	@After
	public void tearDown() {
		// Only the first test starts a server, hence the null check.
		if (server != null) server.stop(0);
		tmp.delete();
	}

	/** A minimal MPEG-1 Layer III file (128 kbit/s, 44.1 kHz, silent frames) tagged with jaudiotagger. */
	static File writeMp3(File file, String artist, String album, String title, String track) throws Exception {
		// The frame is zero after its four header bytes; 100 copies of it make up the audio.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x44;
		OutputStream os = new FileOutputStream(file);
		for (int i = 0; i < 100; i++) os.write(frame);
		os.close();
		// The file is read back and tagged only after the raw frames are on disk; commit() writes
		// the tag into the file.
		AudioFile af = AudioFileIO.read(file);
		Tag tag = af.getTagOrCreateAndSetDefault();
		tag.setField(FieldKey.ARTIST, artist);
		tag.setField(FieldKey.ALBUM, album);
		tag.setField(FieldKey.TITLE, title);
		tag.setField(FieldKey.TRACK, track);
		af.commit();
		return file;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/**
	 * Each pair is split at its first = and its value URL-decoded; a pair without = would fail.
	 */
	static Map<String, String> query(String raw) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : raw.split("&")) {
			String[] p = kv.split("=", 2);
			m.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
		}
		return m;
	}

	/** Stand-in for the server: lib/update maps every new song to id 1000+n and reports it without cover art. */
	private void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only paths under /lib/ get a handler.
		server.createContext("/lib/", ex -> {
			byte[] body;
			// The handler lambda cannot throw the checked exception from readAll, so it is
			// wrapped.
			try {
				body = readAll(ex.getRequestBody());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			String path = ex.getRequestURI().getPath();
			String answer = "ok";
			if (path.equals("/lib/update")) {
				LibUpdateMsg lum = ApiUtils.createGson().fromJson(new String(body, "UTF-8"), LibUpdateMsg.class);
				LibUpdateResponseMsg resp = new LibUpdateResponseMsg();
				resp.songsWithoutCoverArt = new ArrayList<SongMsg>();
				// Songs flagged deleted are left out, so an update that holds only deletions gets
				// an empty list and no ids.
				for (SongMsg s : lum.changedSongs) if (!s.isDeleted()) resp.songsWithoutCoverArt.add(s);
				// Each mapping pairs the new server id with the temporaryInternalId the client
				// sent, which lets the client match the ids to its songs.
				resp.initIdMapping(resp.songsWithoutCoverArt.size());
				for (SongMsg s : resp.songsWithoutCoverArt) {
					s.id = 1000L + nextId++;
					resp.addIdMapping(s.id, s.temporaryInternalId);
				}
				answer = ApiUtils.createGson().toJson(resp);
			}
			// Recorded after the reply is built, with the body held as ISO-8859-1 so its bytes can
			// be recovered exactly.
			requests.add(new String[] {ex.getRequestMethod() + " " + path, ex.getRequestURI().getRawQuery(), new String(body, "ISO-8859-1")});
			byte[] out = answer.getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		// Points the client's server address at this server.
		System.setProperty("com.drarara.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** The next request of the given kind ("PUT /lib/update"); others are passed over. */
	private String[] next(String kind) throws InterruptedException {
		// Waits 30 s in total; Math.max keeps each poll at least 1 ms, and an exhausted wait
		// yields null and fails the assertion.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			String[] r = requests.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			assertNotNull("no " + kind + " reached the server", r);
			if (r[0].equals(kind)) return r;
		}
	}

	/** Reads files.dat as a restart would, until it holds the expected number of entries (it is written after the answer). */
	@SuppressWarnings("unchecked")
	private static Map<Long, MediaIndexEntry> storedIndex(String dataDir, int expected) throws Exception {
		// Uses the same device id 42 as the test's own persistence, so the file opens as the app
		// wrote it.
		FilePersistence fresh = new FilePersistence(null, dataDir);
		fresh.setDeviceId(42L);
		Map<Long, MediaIndexEntry> read = null;
		// Up to 300 tries 100 ms apart (30 s); the last read is returned even if it is null or
		// holds a different number of entries.
		for (int i = 0; i < 300 && (read == null || read.size() != expected); i++) {
			try {
				ObjectInputStream ois = new ObjectInputStream(fresh.openInput("files.dat", true));
				read = (Map<Long, MediaIndexEntry>) ois.readObject();
				ois.close();
			} catch (Exception e) {
				// A missing or half-written file ends up here and is tried again.
				read = null;
			}
			if (read == null || read.size() != expected) Thread.sleep(100);
		}
		return read;
	}

	@Test
	public void importsFolderIntoIndexAndUploadsIt() throws Exception {
		tmp.create();
		startServer();
		// Creates music/Band/Album, while the library folder is music, so the scan has to go two
		// levels down.
		File music = tmp.newFolder("music", "Band", "Album");
		File one = writeMp3(new File(music, "01 first.mp3"), "The Band", "The Album", "First Song", "1");
		writeMp3(new File(music, "02 second.mp3"), "The Band", "The Album", "Second Song", "2");
		byte[] art = new byte[5000];
		Arrays.fill(art, (byte) 7);
		Files.write(new File(music, "folder.jpg").toPath(), art);
		// A non-audio file; the test expects only the two MP3s to become songs.
		Files.write(new File(music, "notes.txt").toPath(), "not audio".getBytes());

		String dataDir = tmp.newFolder("data").getAbsolutePath();
		FilePersistence persistence = new FilePersistence(null, dataDir);
		persistence.setDeviceId(42L);
		LocalDataStorage.get(persistence).reloadData();
		// A mutable list, which the settings below reuse.
		LocalDataStorage.get().getUserData().libraryFolders = new ArrayList<String>(Arrays.asList(tmp.getRoot() + File.separator + "music"));
		// A static field, so the value stays set for any later test in the same JVM.
		LibraryUploader.chunkIntervalMs = 100;

		// Built with only the file resolver, whose local resolver the importer is given.
		CoverArtManager coverArts = new CoverArtManager(7L, new FileCoverArtResolver());
		LibraryImporter importer = new LibraryImporter(coverArts.getLocalResolver());
		MediaLibrary library = new MediaLibrary(7L, coverArts, importer);
		library.startRefresh(null, null);

		Map<String, SongMsg> byTitle = new HashMap<String, SongMsg>();
		// The two songs may come in one PUT or in several, so updates are read until both titles
		// are seen.
		while (byTitle.size() < 2) {
			String[] update = next("PUT /lib/update");
			// lib_id carries the library id 7 given to MediaLibrary.
			assertEquals("7", query(update[1]).get("lib_id"));
			for (SongMsg s : ApiUtils.createGson().fromJson(update[2], LibUpdateMsg.class).changedSongs) byTitle.put(s.title, s);
		}
		assertEquals(2, byTitle.size());
		assertEquals("The Band", byTitle.get("First Song").artist);
		assertEquals("The Album", byTitle.get("Second Song").album);
		assertEquals(Integer.valueOf(2), byTitle.get("Second Song").trackNo);
		String artHash = ApiUtils.hashFile(new File(music, "folder.jpg"));
		// Both songs share the folder's folder.jpg, so the first song's localCoverArtHash is that
		// file's hash.
		assertEquals(artHash, byTitle.get("First Song").localCoverArtHash);

		// the folder art of the album is uploaded
		String[] upload = next("POST /lib/uploaded_cover_art");
		Map<String, String> q = query(upload[1]);
		// Folder art is uploaded with source_type USER, where a searched image is uploaded as
		// BING.
		assertEquals("USER", q.get("source_type"));
		assertEquals(artHash, q.get("local_coverart"));
		assertTrue(Arrays.equals(art, upload[2].getBytes("ISO-8859-1")));

		// the server ids are in the media index, which is written to files.dat
		Map<Long, MediaIndexEntry> index = storedIndex(dataDir, 2);
		assertNotNull(index);
		assertEquals(2, index.size());
		Long firstId = null;
		for (Map.Entry<Long, MediaIndexEntry> e : index.entrySet()) {
			// Finds the server id of the first file by its stored location.
			if (e.getValue().locationIdentifier.getLocation().equals(one.getAbsolutePath())) firstId = e.getKey();
		}
		assertNotNull(firstId);
		assertEquals(one.length(), index.get(firstId).fileSize);

		// a file removed from the folder is sent as deleted with its server id and leaves the index
		assertTrue(one.delete());
		SettingsMsg.LibraryImporterSettings settings = new SettingsMsg.LibraryImporterSettings();
		settings.libraryFolders = LocalDataStorage.get().getUserData().libraryFolders;
		// Applying the same folders again starts the rescan that notices the deleted file.
		library.applySettings(settings);
		LibUpdateMsg sent = ApiUtils.createGson().fromJson(next("PUT /lib/update")[2], LibUpdateMsg.class);
		assertEquals(1, sent.changedSongs.size());
		SongMsg deleted = sent.changedSongs.iterator().next();
		assertTrue(deleted.isDeleted());
		// The deletion carries the server id the index held for that file.
		assertEquals(firstId, deleted.id);
		// The index on disk shrinks to the one song that remains.
		assertEquals(1, storedIndex(dataDir, 1).size());

		// a refresh (the server's refreshLibrary) sends only the new file, not the unchanged one as deleted
		writeMp3(new File(music, "03 third.mp3"), "The Band", "The Album", "Third Song", "3");
		// The second song is unchanged, so it must be neither sent nor sent as deleted; only the
		// new third song goes out.
		library.startRefresh(null, null);
		sent = ApiUtils.createGson().fromJson(next("PUT /lib/update")[2], LibUpdateMsg.class);
		assertEquals(1, sent.changedSongs.size());
		assertEquals("Third Song", sent.changedSongs.iterator().next().title);
		library.close();
	}

	@Test
	public void songStillFoundUnderOneOfItsLocationsIsNotSentAsDeleted() throws Exception {
		tmp.create();
		File music = tmp.newFolder("music");
		File one = writeMp3(new File(music, "01 first.mp3"), "The Band", "The Album", "First Song", "1");
		FilePersistence persistence = new FilePersistence(null, tmp.newFolder("data").getAbsolutePath());
		persistence.setDeviceId(42L);
		LocalDataStorage.get(persistence).reloadData();
		LocalDataStorage.get().getUserData().libraryFolders = new ArrayList<String>(Arrays.asList(music.getAbsolutePath()));

		LibraryImporter importer = new LibraryImporter(new FileCoverArtResolver());
		// A song known at two paths: the first exists, and the second is never written.
		SongIdentifier song = new SongIdentifier(null, one.getAbsolutePath());
		song.addLocation(new File(music, "copy of first.mp3").getAbsolutePath());
		// No entry that diffAgainstLibrary returns may be a deletion, since one of the song's
		// locations still holds the file.
		for (LibrarySong s : importer.diffAgainstLibrary(Arrays.asList(song))) {
			assertFalse("sent as deleted: " + s.identifier, s.isDeleted());
		}
		importer.release();
	}
}
