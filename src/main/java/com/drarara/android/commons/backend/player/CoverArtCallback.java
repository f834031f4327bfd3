/*
 * Completion handler for one cover art load. Empty or undecodable bytes start a fetch of
 * DEFAULT_COVER at the same size for the same callback. A decoded bitmap goes to the callback and
 * is stored weakly in the owner's cache only for small sizes.
 */
package com.drarara.android.commons.backend.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarara.ResultCallback;
import com.drarara.messaging.model.CoverArtMsg;

import java.lang.ref.WeakReference;

final class CoverArtCallback extends ResultCallback<byte[]> {

    final CoverArtCache owner;
    final String key;
    final int refSize;
    final ResultCallback callback;
    final CoverArtMsg refCoverArt;

    CoverArtCallback(CoverArtCache owner, String key, int refSize, ResultCallback callback,
                     CoverArtMsg refCoverArt) {
        this.owner = owner;
        this.key = key;
        this.refSize = refSize;
        this.callback = callback;
        this.refCoverArt = refCoverArt;
    }

    @Override
    public final void handleResult(byte[] result) {
        if (result == null || result.length == 0) {
            // If the failed key is already the default cover, no retry is made and the callback is
            // not called, so the fallback cannot repeat endlessly.
            if (!CoverArtCache.DEFAULT_COVER.equals(key)) {
                // nothing loaded -> fall back to the default cover
                owner.fetchCoverArt(CoverArtCache.DEFAULT_COVER, refSize, callback);
            }
        } else {
            Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
            if (bitmap == null) {
                if (!CoverArtCache.DEFAULT_COVER.equals(key)) {
                    // not decodable -> fall back to the default cover
                    owner.fetchCoverArt(CoverArtCache.DEFAULT_COVER, refSize, callback);
                }
            } else {
                // Only sizes 1 to 128 are cached. For example, a size-96 request is stored, while
                // a size-256 one is decoded again on every request.
                if ((refCoverArt.size > 0) && (refCoverArt.size <= 128)) {
                    owner.bitmapCache.put(refCoverArt, new WeakReference<Bitmap>(bitmap));
                }

                callback.callFinished(bitmap);
            }
        }
    }
}
