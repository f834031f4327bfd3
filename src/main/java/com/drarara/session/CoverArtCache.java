/*
 * Keeps cover-art bytes keyed by their request message and hands downloads to a thread pool. Each
 * entry holds its bytes through a weak reference, so the garbage collector may reclaim image data
 * that nothing else holds. loadCoverArt wraps the art and callback in one request and runs a
 * downloader for it on the pool. clearCache drops every entry at once.
 */
package com.drarara.session;

import com.drarara.ResultCallback;
import com.drarara.ThreadPool;
import com.drarara.messaging.model.CoverArtMsg;
import com.drarara.spi.PersistenceProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.logging.Logger;

public class CoverArtCache {

    protected HashMap<CoverArtMsg, WeakReference<byte[]>>  coverArtCache;
    PersistenceProvider
                                                        persistence;
    private ThreadPool
                                                        executor;

    /**
     * Returns null for a null or empty name and for the placeholder names "Unknown Artist" and
     * "Unknown Album", so callers get no request for those. Any other name becomes the download
     * URL.
     */
    protected static CoverArtMsg createCoverArt(String name, int size) {
        CoverArtMsg artMsg = null;
        if ((name != null) && (!name.equals("")) &&
            (!name.equals("Unknown Artist")) &&
            (!name.equals("Unknown Album"))) {
            artMsg = new CoverArtMsg(size);
            artMsg.downloadUrl = name;
        }
        return artMsg;
    }

    /**
     * Returns at once; the download runs on a pool thread with the art and callback paired in one
     * request.
     */
    protected final void loadCoverArt(CoverArtMsg art,
                                      ResultCallback<byte[]> callback) {
        this.executor.execute(new CoverArtDownloader(this,
                                               new CoverArtRequest(art, callback)));
    }

    protected void onStart() {
    }

    public CoverArtCache(PersistenceProvider persistence) {
        this.coverArtCache =
                new HashMap<CoverArtMsg, WeakReference<byte[]>>();
        this.persistence = persistence;
        this.executor = new ThreadPool();
    }

    public final void clearCache() {
        this.coverArtCache.clear();
    }

    static final Logger log = Logger.getLogger(CoverArtCache.class.getName());
}
