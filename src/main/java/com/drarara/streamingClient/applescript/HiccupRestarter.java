/*
 * OsxStreamRenderer gives this Runnable to FlowTrackingOutputStream. Its first run logs and calls
 * onRendererFailure; the restarted flag makes later runs do nothing.
 */
package com.drarara.streamingClient.applescript;

final class HiccupRestarter implements Runnable {
    private boolean restarted;
    final OsxStreamRenderer renderer;

    HiccupRestarter(OsxStreamRenderer r) {
        renderer = r;
    }

    @Override
    public final void run() {
        if (!restarted) {
            OsxStreamRenderer.logger.severe("OSX renderer hiccup. Consuming too much too quickly! restarting...");
            renderer.onRendererFailure();
            restarted = true;
        }
    }
}
