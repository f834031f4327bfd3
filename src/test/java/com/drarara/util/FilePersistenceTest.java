/*
 * Checks that FilePersistence round-trips songs and cover art through files in a temporary folder,
 * and that LocalDataStorage keeps device and user settings on top of it. Each test builds a new
 * store on the same folder to read back what an earlier one wrote. ReentrantGate.INSTANCE is a
 * shared singleton whose listener one test sets and tearDown clears.
 */
package com.drarara.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarara.GateListener;
import com.drarara.ReentrantGate;
import com.drarara.messaging.model.CoverArtMsg;
import com.drarara.messaging.model.SongMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The player's data is stored per device under the data folder and read back after a restart
 * (FilePersistence), and LocalDataStorage keeps user and device settings there.
 */
public class FilePersistenceTest {

	/**
	 * Created in setUp and deleted in tearDown by hand, not as a rule.
	 */
	private final TemporaryFolder tmp = new TemporaryFolder();
	private String dir;

	@Before
	public void setUp() throws Exception {
		tmp.create();
		dir = tmp.newFolder("data").getAbsolutePath();
	}

	@After
	public void tearDown() {
		// Clears the singleton's listener so later tests are not counted by it.
		ReentrantGate.INSTANCE.setListener(null);
		tmp.delete();
	}

	private static SongMsg song(long id, String title) {
		SongMsg s = new SongMsg();
		s.id = id;
		s.title = title;
		return s;
	}

	private static List<String> titles(Iterable<SongMsg> songs) {
		List<String> ret = new ArrayList<String>();
		for (SongMsg s : songs) ret.add(s.title);
		// Sorted so the checks do not depend on the order the store returns songs in.
		Collections.sort(ret);
		return ret;
	}

	@Test
	public void songsAndCoverArtAreReadBackPerDevice() {
		FilePersistence store = new FilePersistence(null, dir);
		store.setDeviceId(1L);
		store.saveSongs(Arrays.asList(song(1, "A"), song(2, "B"), song(3, "C")));
		// Saving id 1 again replaces A, and removing id 3 drops C, leaving A2 and B.
		store.saveSongs(Arrays.asList(song(1, "A2")));
		store.removeSongs(Arrays.asList(3L));
		CoverArtMsg art = new CoverArtMsg();
		art.downloadUrl = "http://127.0.0.1/art";
		art.size = 200;
		store.saveCoverArt(art, new byte[] {1, 2, 3});

		// A second instance on the same folder sees only what reached disk.
		FilePersistence restarted = new FilePersistence(null, dir);
		restarted.setDeviceId(1L);
		assertEquals(Arrays.asList("A2", "B"), titles(restarted.getSongs()));
		assertArrayEquals(new byte[] {1, 2, 3}, restarted.getCoverArt(art));
		art.size = 400;
		// Cover art is looked up by size as well, so the same URL at 400 finds nothing.
		assertNull(restarted.getCoverArt(art));

		restarted.setDeviceId(2L);
		// Songs are kept per device id, and device 2 has none.
		assertTrue(titles(restarted.getSongs()).isEmpty());
	}

	@Test
	public void deviceDataIsStoredAndTheGateIsLeftAfterAFirstStart() {
		final AtomicInteger exits = new AtomicInteger();
		ReentrantGate.INSTANCE.setListener(new GateListener() {
			public void onEnter() {
			}

			public void onExit() {
				exits.incrementAndGet();
			}
		});
		FilePersistence store = new FilePersistence(null, dir);
		store.setDeviceId(1L);
		LocalDataStorage lds = LocalDataStorage.get(store);
		lds.reloadData();
		// The fresh folder has no device.cfg yet, so this counts as a first start.
		assertTrue(lds.getDeviceData().isFirstStart());
		lds.getDeviceData().userEmail = "user@127.0.0.1";
		lds.getDeviceData().setToken("secret");
		lds.persistDeviceData();
		// the failed read of the missing device.cfg must not keep the gate held
		assertTrue(exits.get() > 0);

		lds.reloadData();
		assertFalse(lds.getDeviceData().isFirstStart());
		assertEquals("secret", lds.getDeviceData().getToken());
		// The token is stored encrypted: getToken gives back the plain value, but the stored field
		// differs from it.
		assertFalse("secret".equals(lds.getDeviceData().tokenCrypt));
		assertTrue(lds.getDeviceData().hasCredentialsStored());
	}

	@Test
	public void libraryFoldersOfATemporaryUserGoToTheRegularUser() {
		FilePersistence store = new FilePersistence(null, dir);
		LocalDataStorage lds = LocalDataStorage.get(store);
		lds.reloadData();
		// User 5 with the flag true is the temporary user whose folders are taken over later.
		lds.setUser(5L, true);
		lds.getUserData().libraryFolders.add("/music");
		lds.persistUserData(false);

		lds.setUser(6L, false);
		lds.reloadData();
		// Switching to user 6 also changes the store's device id.
		assertEquals(6L, store.getDeviceId());
		// The folder saved under user 5 now appears in user 6's data.
		assertEquals(Arrays.asList("/music"), new ArrayList<String>(lds.getUserData().libraryFolders));
	}
}
