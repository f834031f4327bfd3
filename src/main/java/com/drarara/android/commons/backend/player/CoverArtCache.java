/*
 * Cover art lookup with a weakly held in-memory bitmap cache, built on the session-level
 * CoverArtCache. A request picks a URL (the local one if given, otherwise the default or
 * placeholder) and looks up its (url, size) CoverArtMsg in bitmapCache. A hit answers the callback
 * at once. A miss starts a load whose CoverArtCallback decodes, caches and answers later. A size
 * of 0 is replaced by cacheSize.
 */
package com.drarara.android.commons.backend.player;

import android.graphics.Bitmap;

import com.drarara.ResultCallback;
import com.drarara.messaging.model.CoverArtMsg;
import com.drarara.spi.PersistenceProvider;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides access to cover art images with memory caching.
 */
public final class CoverArtCache
        extends com.drarara.session.CoverArtCache {

    /**
     * The host comes from a system property with a fallback and is followed by a fixed image path.
     * CoverArtCallback also fetches this value when a load fails.
     */
    static final String DEFAULT_COVER =
            System.getProperty("com.drarara.coverHost", "http://lh6.ggpht.com") + "/Vd4K39Jd0N-LIJeAtp4cM-3DSHF3j2u69c-oovOdY-py9utksmxHkcXMeLthHfd70HuEB1Wp9Swz5ZOabpzXug";

    static final String PLACEHOLDER_COVER =
            System.getProperty("com.drarara.placeholderHost", "http://lh4.ggpht.com") + "/qb5o8D3Tdw8BI1PaOMfhDTC0FGwjRlKuVFNAYApMSGWEkrrL10P5FMR-MDSKm2r2H6wbUa-AaB0gGtigr907yktP";

    /**
     * Weakly held bitmaps of loaded cover arts
     */
    protected Map<CoverArtMsg, WeakReference<Bitmap>> bitmapCache = new ConcurrentHashMap<CoverArtMsg, WeakReference<Bitmap>>();

    /**
     * Size used for requests with refSize 0. It stays 0 until setCacheSize is called.
     */
    protected int cacheSize;

    public CoverArtCache(PersistenceProvider persistence) {
        super(persistence);
    }

    @Override
    protected final void onStart() {
    }

    public final Bitmap getCoverArt(String local, int refSize, ResultCallback<Bitmap> resultCallback) {
        return loadCoverArt(local, refSize, resultCallback, DEFAULT_COVER);
    }

    public final Bitmap getDefaultCoverArt(String local, int refSize, ResultCallback<Bitmap> resultCallback) {
        return loadCoverArt(local, refSize, resultCallback, PLACEHOLDER_COVER);
    }

    private Bitmap loadCoverArt(String local, int refSize, ResultCallback<Bitmap> callback, String remote) {
        if (local != null) {
            remote = local;
        }

        // Example: loadCoverArt(null, 0, cb, DEFAULT_COVER) with cacheSize 100 fetches
        // DEFAULT_COVER at size 100 and returns null even on a cache hit. The bitmap then reaches
        // the caller only through cb.
        if (refSize == 0) {
            fetchCoverArt(remote, cacheSize, callback);
        } else {
            return fetchCoverArt(remote, refSize, callback);
        }

        return null;
    }

    final Bitmap fetchCoverArt(String url, int refSize, ResultCallback<Bitmap> callback) {
        CoverArtMsg refCoverArt = createCoverArt(url, refSize);
        // When createCoverArt yields null, nothing is loaded and the callback is not called. On a
        // hit the callback is invoked directly, so it must be non-null.
        if (refCoverArt != null) {
            WeakReference<Bitmap> cachedImage = bitmapCache.get(refCoverArt);
            Bitmap image = cachedImage == null ? null : cachedImage.get();
            if (image == null) {
                loadCoverArt(refCoverArt, new CoverArtCallback(this, url, refSize, callback, refCoverArt));
            } else {
                callback.callFinished(image);
            }
            return image;
        }
        return null;
    }

    /**
     * Sets the size that is used when a cover art is requested with size 0.
     *
     * @param refSize the size to use.
     */
    public final void setCacheSize(int refSize) {
        cacheSize = refSize;
    }
}
