/*
 * Queues a Long result, the ID of the opened track, for later deletion; any other result is only
 * logged.
 */
package com.drarara.streamingClient.applescript;

import com.drarara.ResultCallback;

final class TrackIdCallback extends ResultCallback<Object> {
    final AppleScriptRenderer renderer;

    TrackIdCallback(AppleScriptRenderer r) {
        renderer = r;
    }

    @Override
    public final void handleResult(Object info) {
        if (info instanceof Long)
            renderer.pendingTrackIds.add((Long) info);

        else
            AppleScriptRenderer.logger.warning("unexpected result from AppleScript call: " + info);
    }
}
