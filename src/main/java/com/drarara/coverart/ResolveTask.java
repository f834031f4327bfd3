/*
 * Runs on a resolver's executor, calls resolve and reports the outcome through the callback.
 */
package com.drarara.coverart;

import com.drarara.ImageDownloadRequest;
import com.drarara.ResultCallback;

final class ResolveTask implements Runnable {

    final CoverArtResolver resolver;
    final ImageDownloadRequest request;
    final ResultCallback callback;

    ResolveTask(CoverArtResolver resolver, ImageDownloadRequest request, ResultCallback callback) {
        this.resolver = resolver;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CoverArtResult result = resolver.resolve(request);
        // A null result, whether nothing was found or the input was too thin, is reported as an
        // error with no message.
        if (result == null) {
            callback.callError(null);
        } else {
            callback.callFinished(result);
        }
    }
}
