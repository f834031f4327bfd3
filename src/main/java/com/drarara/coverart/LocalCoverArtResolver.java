/*
 * Serves cover art already on the device, looked up by hash. getHashForAlbumId finds an image for
 * an album, records it in the caches and returns its hash. resolveAlbum later looks up a request's
 * hash and lets loadLocalArt open a stream. Subclasses supply findCoverFile and may override
 * loadLocalArt.
 */
package com.drarara.coverart;

import com.drarara.ImageDownloadRequest;
import com.drarara.messaging.model.CoverArtMsg.SOURCE_TYPE;
import com.drarara.util.ApiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Finds CoverArts which are installed on the device which runs the client.
 *
 */
public abstract class LocalCoverArtResolver extends CoverArtResolver {

    private static final Logger logger = Logger.getLogger(LocalCoverArtResolver.class.getName());

    // local caches.
    protected Map<String, LocalCoverArt> localCoverArts = new HashMap<>();
    /**
     * Maps album id to hash, so each album is searched only once.
     */
    protected Map<String, String> hashByAlbumId = new HashMap<>();
    /**
     * Holds albums with no usable image, so the search is not repeated for them.
     */
    protected Collection<String> ignoredAlbumIds = new HashSet<>();

    public LocalCoverArtResolver() {
        // delayMs is 0 for local lookups.
        super(0);
    }

    @Override
    protected final CoverArtResult resolveAlbum(ImageDownloadRequest resolveMetadata) {
        CoverArtResult result = null;
        // Requests without a localCoverArtHash get null, so the manager moves on to the next
        // resolver.
        if (resolveMetadata != null && resolveMetadata.localCoverArtHash != null) {
            LocalCoverArt handle = localCoverArts.get(resolveMetadata.localCoverArtHash);

            if (handle == null) {
                logger.severe("unexpectedly not found local cover art with hash " + resolveMetadata.localCoverArtHash);
                return null;
            }
            
            result = new CoverArtResult(SOURCE_TYPE.USER);
            // The label is the hash itself, not an MD5 of downloaded bytes.
            result.label = resolveMetadata.localCoverArtHash;
            loadLocalArt(handle, result);

            // loadLocalArt signals failure by leaving stream null.
            if (result.stream == null) {
                result = null;
                logger.warning("could not resolve coverArt locally! " + resolveMetadata);
            }
        }
        return result;
    }

    /**
     * we also cannot resolve ArtistImages.
     */
    @Override
    protected final CoverArtResult resolveArtist(ImageDownloadRequest resolveMetadata) {
        // Returns null unless the request carries a localCoverArtHash.
        return resolveAlbum(resolveMetadata);
    }

    /**
     * Caches the outcome both ways, a found hash in hashByAlbumId and a miss in ignoredAlbumIds,
     * so repeated calls for one album id touch the file system only once. A null albumId gives
     * null.
     */
    public final String getHashForAlbumId(String albumId) {
        if (albumId == null) {
            return null;
        }

        if (hashByAlbumId.containsKey(albumId)) {
            return hashByAlbumId.get(albumId);
        }

        if (ignoredAlbumIds.contains(albumId)) {
            return null;
        }

        File coverartFile = findCoverFile(albumId);

        if (coverartFile == null) {
            ignoredAlbumIds.add(albumId);
            return null;
        }

        // For example, a 4000-byte image is ignored and a 4096-byte image is accepted.
        if (coverartFile.length() < 4096) {
            logger.warning("coverArt found for albumId '" + albumId + "' but dismissing because too small: " + coverartFile.length() + " bytes");
            ignoredAlbumIds.add(albumId);
            return null;
        }

        // yes, we found a coverArt!
        LocalCoverArt handle = new LocalCoverArt();
        handle.imageFile = coverartFile;
        // Files with the same hash share one entry, so several albums may map to the same hash.
        handle.hash = ApiUtils.hashFile(coverartFile);
        localCoverArts.put(handle.hash, handle);
        hashByAlbumId.put(albumId, handle.hash);
        return handle.hash;
    }

    protected abstract File findCoverFile(String albumId);

    protected void loadLocalArt(LocalCoverArt item, CoverArtResult result) {
        if (item.imageFile != null) {
            try {
                // The length is read before the stream is opened; a missing file leaves stream
                // null.
                result.length = item.imageFile.length();
                result.stream = new FileInputStream(item.imageFile);
            } catch (FileNotFoundException e) {
                logger.severe("unexpectedly could not read file " + item.imageFile.getAbsolutePath());
            }
        } else {
            logger.severe("local coverart handle did not have any file associated!");
        }
    }
}
