/*
 * Runs each cover art or artist image request through a chain of resolvers, with the local
 * resolver first, and passes the first result to a pool of upload threads. resolveAlbumCoverArts
 * and resolveArtistImage build ImageDownloadRequest objects, store them as pending in
 * LocalDataStorage and call tryResolver at index 0. Each resolver works asynchronously, and its
 * ResolveCallback either queues an upload or calls tryResolver with the next index. A request
 * leaves the pending list when the chain runs out or when CoverArtUploadTask finishes, and stored
 * pending requests are retried when the manager is built.
 */
package com.drarara.coverart;

import com.drarara.ImageDownloadRequest;
import com.drarara.messaging.model.AlbumMsg;
import com.drarara.messaging.model.AlbumMsg.AlbumGrouper;
import com.drarara.messaging.model.SongMsg;
import com.drarara.messaging.model.SongOrAlbumMsg;
import com.drarara.util.LocalDataStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class CoverArtManager {
    static final Logger logger = Logger.getLogger(CoverArtManager.class.getName());
    /**
     * Checked at the start of every entry point and in ResolveCallback; once it is set, no new
     * resolve or upload is started.
     */
    protected boolean shuttingDown;
    /**
     * tryResolver checks this before any resolver runs; a hit skips the chain and uploads the
     * stored result.
     */
    private Map<ImageDownloadRequest, CoverArtResult> resultsByRequest = new ConcurrentHashMap<>();
    protected LocalCoverArtResolver localResolver;

    protected Long ownerId;

    /**
     * After the public constructor, index 0 is always the local resolver; the indexes passed to
     * tryResolver and ResolveCallback point into this list.
     */
    protected List<CoverArtResolver> resolvers;
    private ExecutorService uploadExecutor;

    /**
     * All fields except resultsByRequest stay unset here.
     */
    protected CoverArtManager() {}

    public CoverArtManager(Long ownerId, LocalCoverArtResolver localResolver, CoverArtResolver... resolvers) {
        this.ownerId = ownerId;
        this.localResolver = localResolver;
        this.resolvers = new ArrayList<CoverArtResolver>();
        // Putting the local resolver first means local art is tried before any online source.
        this.resolvers.add(localResolver);
        this.resolvers.addAll(Arrays.asList(resolvers));
        // Five upload threads, so at most five uploads run at once. Created before the retries
        // below, whose results may come back at once.
        uploadExecutor = Executors.newFixedThreadPool(5, new UploaderThreadFactory(this));
        // Counts only the extra resolvers, so with just the local resolver the stored requests are
        // not retried.
        if (resolvers.length > 0) {
            // retry the pending download requests, starting again with the first resolver
            for (ImageDownloadRequest pendingRequest : LocalDataStorage.get().getUserData().downloadRequests) {
                tryResolver(pendingRequest, 0);
            }
        }
    }

    public final LocalCoverArtResolver getLocalResolver() {
        return localResolver;
    }

    /**
     * Songs that carry a localCoverArtHash are grouped by that hash into one request per hash. All
     * other songs are grouped through AlbumGrouper into one request per album or single song. Each
     * request is saved as pending and started at the first resolver.
     */
    public final void resolveAlbumCoverArts(Collection<SongMsg> songMsgs) {
        if (shuttingDown) {
            logger.severe("Not checking for image because shutting down..");
            return;
        }
        if (resolvers.isEmpty()) {
            logger.info("Not resolving cover arts since no resolver registered.");
            return;
        }

        ImageDownloadRequest resolveMetadata;

        // create requests from songs with local coverArts

        // group requests by LocalCoverArtHash
        Map<String, List<SongMsg>> messagesByLocalHash = new HashMap<>();
        AlbumGrouper grouper = new AlbumGrouper(true);
        for (SongMsg msg : songMsgs) {
            if (msg.localCoverArtHash != null) {
                if (!messagesByLocalHash.containsKey(msg.localCoverArtHash)) {
                    messagesByLocalHash.put(msg.localCoverArtHash, new ArrayList<SongMsg>());
                }
                messagesByLocalHash.get(msg.localCoverArtHash).add(msg);
                // Songs with local art are kept out of the grouper so they are not requested a
                // second time.
                continue;
            }
            grouper.addSong(msg);
        }

        for (Map.Entry<String, List<SongMsg>> entry : messagesByLocalHash.entrySet()) {
            resolveMetadata = new ImageDownloadRequest();
            resolveMetadata.affectedSongIds = new ArrayList<>();
            resolveMetadata.isAlbumResolver = true;
            resolveMetadata.localCoverArtHash = entry.getKey();

            // For example, if songs 1 and 2 share hash H and have albums "A" then "B", the request
            // gets ids [1, 2] and album "B".
            for (SongMsg msg : entry.getValue()) {
                resolveMetadata.affectedSongIds.add(msg.id);

                // use last album / artist for all songs with that hashcode...
                resolveMetadata.albumName = msg.album;
                resolveMetadata.artistName = msg.artist;
            }
            tryResolver(resolveMetadata, 0);
            saveRequest(resolveMetadata);

        }


        // resolve all the SongMsgs without local coverArts
        for (SongOrAlbumMsg songOrAlbum : grouper.calculateGroupedSongs(false)) {
            resolveMetadata = new ImageDownloadRequest();
            resolveMetadata.affectedSongIds = collectSongIds(songOrAlbum);
            resolveMetadata.isAlbumResolver = true;
            resolveMetadata.albumName = songOrAlbum.album;
            resolveMetadata.artistName = songOrAlbum.artist;

            saveRequest(resolveMetadata);
            tryResolver(resolveMetadata, 0);
        }
    }

    public final void resolveArtistImage(String artistName) {
        if (shuttingDown) {
            logger.severe("Not checking for image because shutting down..");
            return;
        }

        // shutdown sets resolvers to null, but the flag check above returns before this line is
        // reached.
        if (resolvers == null) {
            logger.info("Not resolving artist images since no resolver registered.");
            return;
        }

        ImageDownloadRequest resolveMetadata = new ImageDownloadRequest();
        resolveMetadata.isAlbumResolver = false;
        resolveMetadata.artistName = artistName;
        tryResolver(resolveMetadata, 0);
        saveRequest(resolveMetadata);
    }

    /**
     * Stored requests are the ones the constructor retries on the next start.
     */
    private static void saveRequest(ImageDownloadRequest resolveMetadata) {
        LocalDataStorage.get().getUserData().downloadRequests.add(resolveMetadata);
        LocalDataStorage.get().persistUserData(false);
    }

    /**
     * Runs one step of the chain: resolverIndex picks the resolver, and on failure ResolveCallback
     * calls back here with resolverIndex + 1. For example, with a local and a Bing resolver,
     * indexes 0 and 1 are tried and index 2 ends the chain.
     */
    final void tryResolver(ImageDownloadRequest request, int resolverIndex) {
        if (shuttingDown) {
            logger.severe("Not downloading image because shutting down...");
            return;
        }

        if (resultsByRequest.containsKey(request)) {
            CoverArtResult result = resultsByRequest.get(request);
            // The stored result is bound to this request so the upload uses its song ids and
            // names.
            result.request = request;
            uploadImage(result);
            return;
        }

        if (resolverIndex >= resolvers.size()) {
            logger.info("Could not resolve image " + request.toString() + ". Tried " + resolverIndex + " resolvers without success...");
            // A request that no resolver could serve is dropped from the pending list, so it is
            // not retried on the next start.
            LocalDataStorage.get().getUserData().downloadRequests.remove(request);
            LocalDataStorage.get().persistDelayed();
            return;
        }

        // This returns at once; the resolver works on its own executor and reports back through
        // the callback.
        resolvers.get(resolverIndex).fetchAsync(request, new ResolveCallback(this, request, resolverIndex));
    }

    /**
     * An album yields the ids of all its songs, and a single song yields a fixed-size list that
     * holds only its own id.
     */
    private static Collection<Long> collectSongIds(SongOrAlbumMsg songOrAlbum) {
        Collection<Long> songIds;
        if (songOrAlbum.isAlbum()) {
            songIds = new ArrayList<Long>();
            for (SongMsg s : ((AlbumMsg) songOrAlbum).songs) {
                songIds.add(s.id);
            }
        } else {
            songIds = Arrays.asList(songOrAlbum.id);
        }
        return songIds;
    }

    protected final void uploadImage(CoverArtResult coverArtResult) {
        if (shuttingDown) {
            logger.severe("Not uploading image to AppEngine because shutting down..");
            return;
        }
        // Uploads run on at most five threads, and further tasks wait in the pool's queue.
        uploadExecutor.execute(new CoverArtUploadTask(this, coverArtResult));
    }

    public final void shutdown() {
        shuttingDown = true;
        // Uploads already queued still run, while new submissions are refused.
        uploadExecutor.shutdown();
        resolvers = null;
        resultsByRequest = null;
    }
}
