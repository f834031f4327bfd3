/*
 * Links one resolver attempt back to the manager. An error moves the request on to the next
 * resolver, and a result is tagged with its request and queued for upload.
 */
package com.drarara.coverart;

import com.drarara.ImageDownloadRequest;
import com.drarara.ResultCallback;

final class ResolveCallback extends ResultCallback<CoverArtResult> {

    final CoverArtManager manager;
    final ImageDownloadRequest request;
    final int resolverIndex;

    ResolveCallback(CoverArtManager resolveRunnable, ImageDownloadRequest resolveMetadata, int resolverIndex) {
        this.manager = resolveRunnable;
        this.request = resolveMetadata;
        this.resolverIndex = resolverIndex;
    }

    @Override
    public final void onError(String errorMessage) {
        // When the last resolver fails, this index equals the list size, and tryResolver ends the
        // chain.
        manager.tryResolver(request, resolverIndex + 1);
    }

    @Override
    public final void handleResult(CoverArtResult result) {
        if (manager.shuttingDown) {
            CoverArtManager.logger.severe("Not loading image because shutting down...");
            return;
        }

        CoverArtManager.logger.info("Successfully resolved " + request.toString() + " using " + manager.resolvers.get(resolverIndex).getClass().getSimpleName());
        // Attaching the request lets the upload task find the song ids and names.
        result.request = request;

        manager.uploadImage(result);
    }

}
