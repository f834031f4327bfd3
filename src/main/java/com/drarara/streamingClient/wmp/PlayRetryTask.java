/*
 * Retries a failed playback by calling sendSync with the same URL builder, sync request and
 * metadata. WmpRenderer schedules it through recoverFromFailure.
 */
package com.drarara.streamingClient.wmp;

import com.drarara.messaging.model.SongMsg;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.util.OnAirUrlBuilder;

final class PlayRetryTask implements Runnable {
    final WmpRenderer renderer;
    final OnAirUrlBuilder media;
    final SyncRequest request;
    final SongMsg message;

    PlayRetryTask(WmpRenderer r, OnAirUrlBuilder u, SyncRequest s, SongMsg m) {
        renderer = r;
        media = u;
        request = s;
        message = m;
    }

    @Override
    public final void run() {
        renderer.sendSync(media, request, message);
    }
}
