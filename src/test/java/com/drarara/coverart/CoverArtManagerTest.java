/*
 * Drives CoverArtManager against a local HTTP server that answers both as the app server and as
 * the image search: the search page at /images/more links to /found.jpg, which serves a fixed
 * 3000-byte image. Every request the server gets is queued as method and path, raw query and body.
 * Each test builds a manager, waits in next() for the request kinds it expects, and reads the
 * pending downloadRequests list of LocalDataStorage. setUp loads that storage from a fresh data
 * folder. Each test ends with shutdown() on its manager.
 */
package com.drarara.coverart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drarara.ImageDownloadRequest;
import com.drarara.messaging.model.SongMsg;
import com.drarara.util.FilePersistence;
import com.drarara.util.LocalDataStorage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Cover art that no local file holds is found through the image search, downloaded and
 * uploaded to lib/uploaded_cover_art; pending requests are kept across restarts.
 */
public class CoverArtManagerTest {

    /**
     * Not a JUnit rule, so setUp creates it and tearDown deletes it by hand.
     */
    private final TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    /**
     * Filled from the server's handler threads and drained by next(); each entry is {"METHOD
     * /path", raw query or null, body}.
     */
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<String[]>();
    private final byte[] image = new byte[3000];

    @Before
    public void setUp() throws Exception {
        tmp.create();
        Arrays.fill(image, (byte) 0x5A);
        // Port 0 lets the system pick a free port, which the next line reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            // The whole body is read before the response is sent, so the recorded body of an
            // upload holds every byte.
            for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
            String path = ex.getRequestURI().getPath();
            byte[] out = "ok".getBytes();
            if (path.equals("/images/more")) {
                // The search answer is HTML whose fsLink anchor points back at /found.jpg on this
                // server, so the download that follows the search comes here too.
                out = ("<html><div class=\"fsLink\"><a href=\"" + base + "/found.jpg\">x</a></div></html>").getBytes();
            } else if (path.equals("/found.jpg")) {
                out = image;
            }
            // ISO-8859-1 maps each byte to one char, so getBytes("ISO-8859-1") later gives back
            // exactly the bytes that were sent.
            requests.add(new String[] {ex.getRequestMethod() + " " + path, ex.getRequestURI().getRawQuery(), new String(body.toByteArray(), "ISO-8859-1")});
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // Both the app server and the image search host resolve to this one server.
        System.setProperty("com.drarara.server", base);
        System.setProperty("com.drarara.bingHost", base);
        FilePersistence persistence = new FilePersistence(null, tmp.newFolder("data").getAbsolutePath());
        persistence.setDeviceId(42L);
        // Storage is reloaded from the new data folder with device id 42, so each test starts from
        // its own user data.
        LocalDataStorage.get(persistence).reloadData();
    }

    @After
    public void tearDown() {
        server.stop(0);
        tmp.delete();
    }

    /**
     * Returns the next queued request of the given kind and discards any other kind it polls on
     * the way, so a test must ask for requests in the order they arrive. After 30 s in total the
     * poll returns null and the assertion fails; Math.max keeps each remaining wait at least 1 ms.
     */
    private String[] next(String kind) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            String[] r = requests.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            assertNotNull("no " + kind + " reached the server", r);
            if (r[0].equals(kind)) return r;
        }
    }

    /**
     * Splits a raw query on & and each pair at its first =, then URL-decodes the value; every pair
     * must contain =, and a null query fails.
     */
    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> m = new HashMap<String, String>();
        for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(p[0], URLDecoder.decode(p[1], "UTF-8"));
        }
        return m;
    }

    @Test
    public void artistImageFoundBySearchIsUploaded() throws Exception {
        CoverArtManager manager = new CoverArtManager(7L, new FileCoverArtResolver(), new BingCoverArtResolver());
        manager.resolveArtistImage("Some Artist");

        // The artist search text is the name followed by " official artist picture".
        assertEquals("Some Artist official artist picture", query(next("GET /images/more")[1]).get("q"));
        String[] upload = next("POST /lib/uploaded_cover_art");
        Map<String, String> q = query(upload[1]);
        // An image found by search is uploaded with source_type BING, and its bytes arrive
        // unchanged.
        assertEquals("BING", q.get("source_type"));
        assertEquals("Some Artist", q.get("artist"));
        assertTrue(Arrays.equals(image, upload[2].getBytes("ISO-8859-1")));

        // the finished request leaves the pending list
        for (int i = 0; i < 300 && !LocalDataStorage.get().getUserData().downloadRequests.isEmpty(); i++) Thread.sleep(100);
        // The loop above waits up to 300 × 100 ms = 30 s for the list to empty.
        assertTrue(LocalDataStorage.get().getUserData().downloadRequests.isEmpty());
        manager.shutdown();
    }

    @Test
    public void songWithALocalCoverNotFoundHereIsSearchedAsItsAlbum() throws Exception {
        CoverArtManager manager = new CoverArtManager(7L, new FileCoverArtResolver(), new BingCoverArtResolver());
        SongMsg song = new SongMsg(5L);
        // No file here holds the hash "abc", so the song is expected to go to the image search as
        // an album.
        song.localCoverArtHash = "abc";
        song.artist = "The Band";
        song.album = "The Album";
        manager.resolveAlbumCoverArts(Arrays.asList(song));
        // Album searches use the artist and album in lower case followed by " Cover": "The Band"
        // and "The Album" give "the band the album Cover".
        assertEquals("the band the album Cover", query(next("GET /images/more")[1]).get("q"));
        // The upload carries the song's local hash as local_coverart.
        assertEquals("abc", query(next("POST /lib/uploaded_cover_art")[1]).get("local_coverart"));
        manager.shutdown();
    }

    @Test
    public void pendingRequestIsKeptAndRetriedAfterRestart() throws Exception {
        ImageDownloadRequest request = new ImageDownloadRequest();
        request.isAlbumResolver = true;
        request.artistName = "The Band";
        request.albumName = "The Album";
        request.affectedSongIds = Arrays.asList(5L, 6L);
        LocalDataStorage.get().getUserData().downloadRequests.add(request);
        // The request is written out, so the reload below reads it back as a restart would.
        LocalDataStorage.get().persistUserData(false);

        LocalDataStorage.get().reloadData();
        assertTrue(LocalDataStorage.get().getUserData().downloadRequests.contains(request));

        // No resolve call follows: constructing the manager is enough to pick up the pending
        // request.
        CoverArtManager manager = new CoverArtManager(7L, new FileCoverArtResolver(), new BingCoverArtResolver());
        assertEquals("the band the album Cover", query(next("GET /images/more")[1]).get("q"));
        Map<String, String> q = query(next("POST /lib/uploaded_cover_art")[1]);
        // The affected song ids are joined with commas: [5, 6] gives "5,6".
        assertEquals("5,6", q.get("media_id"));
        assertEquals("The Album", q.get("album"));
        manager.shutdown();
    }

    @Test
    public void albumRequestWithoutAlbumNameLeavesThePendingList() throws Exception {
        ImageDownloadRequest request = new ImageDownloadRequest();
        request.isAlbumResolver = true;
        request.artistName = "The Band";
        request.affectedSongIds = Arrays.asList(5L);
        // The request is only added in memory and has no albumName; the test expects the manager
        // to take it off the list anyway.
        LocalDataStorage.get().getUserData().downloadRequests.add(request);

        CoverArtManager manager = new CoverArtManager(7L, new FileCoverArtResolver(), new BingCoverArtResolver());
        // Waits up to 30 s in 100 ms steps for the list to empty.
        for (int i = 0; i < 300 && !LocalDataStorage.get().getUserData().downloadRequests.isEmpty(); i++) Thread.sleep(100);
        assertTrue(LocalDataStorage.get().getUserData().downloadRequests.isEmpty());
        manager.shutdown();
    }
}
