/*
 * Deferred cleanup: deletes the renderer's queued tracks, then calls finish to remove matching URL
 * tracks.
 */
package com.drarara.streamingClient.applescript;

final class CleanupTask implements Runnable {
    final AppleScriptRenderer renderer;

    CleanupTask(AppleScriptRenderer r) {
        renderer = r;
    }

    @Override
    public final void run() {
        renderer.flushPendingTracks();
        renderer.finish();
    }
}
