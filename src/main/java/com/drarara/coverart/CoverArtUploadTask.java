/*
 * Posts one resolved image to the library endpoint, with the affected song ids, album, artist,
 * source type and local hash as query parameters, then cleans up. Cleanup runs whether the upload
 * succeeded or failed. It closes the stream, deletes the temp file, clears the result's fields and
 * removes the request from the pending list in LocalDataStorage, so a failed upload is not
 * retried.
 */
package com.drarara.coverart;

import com.drarara.ImageDownloadRequest;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.CoverArtMsg.SOURCE_TYPE;
import com.drarara.util.ApiUtils;
import com.drarara.util.LocalDataStorage;
import com.drarara.util.OnAirUrlBuilder;

import java.util.Collection;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

final class CoverArtUploadTask implements Runnable {

    final CoverArtManager manager;
    final CoverArtResult result;

    CoverArtUploadTask(CoverArtManager coverArtManager, CoverArtResult result) {
        this.manager = coverArtManager;
        this.result = result;
    }

    @Override
    public final void run() {
        // A null result returns before the try block, so no cleanup runs.
        if (result == null) {
            return;
        }

        try {

            // Returning here still runs the finally block, which closes and deletes but removes no
            // request, since there is none.
            if (result.request == null) {
                CoverArtManager.logger.severe("not metadata for image " + result);
                return;
            }

            Collection<Long> songIds = result.request.affectedSongIds;
            String album = result.request.albumName;
            String artist = result.request.artistName;
            String localCoverArtHash = result.request.localCoverArtHash;
            SOURCE_TYPE sourceType = result.source;
            // media_id carries all the affected song ids in one comma-joined value.
            String uploadUrl = new OnAirUrlBuilder("lib").appendSegment("uploaded_cover_art")
                    .addParam("media_id", ApiUtils.joinStrings(songIds, ","))
                    .addParam("album", album)
                    .addParam("artist", artist)
                    .addParam("source_type", sourceType)
                    .addParam("local_coverart", localCoverArtHash)
                    .addParam("v", Integer.valueOf(20140921)).toString();

            HttpPost httpPost = new HttpPost(uploadUrl);
            httpPost.addHeader("Content-Type", "image/jpeg");
            // Without a stream, the POST is sent with no body.
            if (result.stream != null) {
                // The stream's length is passed along so the entity has a known size.
                httpPost.setEntity(new InputStreamEntity(result.stream, result.length));
            }

            try {
                String answer = new String(ApiUtils.executeForBytes(httpPost));
                CoverArtManager.logger.info("CoverArt upload successul for " + (result != null ? result.request : "null") + ". Answer=" + answer);
            } catch (Exception e) {
                LogFormatter.logSevere(CoverArtManager.logger, e, "Error while uploading CoverArt!");
            }

        } finally {
            if (result.stream != null) {
                try {
                    result.stream.close();
                } catch (Exception e) {
                    LogFormatter.logSevere(CoverArtManager.logger, e, "unable to close stream for " + result);
                }
            }

            // clean up tempFile
            if (result.tempFile != null) {
                try {
                    result.tempFile.delete();
                } catch (Exception e) {
                    LogFormatter.logSevere(CoverArtManager.logger, e, "unable to delete tempFile " + result.tempFile.getAbsolutePath());
                }
            }

            // remove DownloadRequest from pending download requests.
            ImageDownloadRequest request = result.request;
            // Clearing request, label and source detaches them from the result once the upload has
            // finished.
            result.request = null;
            result.label = null;
            result.source = null;
            if (request != null) {
                // The removal is persisted with a delay rather than at once.
                LocalDataStorage.get().getUserData().downloadRequests.remove(request);
                LocalDataStorage.get().persistDelayed();
            }
        }
    }
}
