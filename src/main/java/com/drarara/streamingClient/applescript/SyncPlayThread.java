/*
 * Blocks in waitForOthers, using the renderer's position as its ID, then sends play to end the
 * pause set by sendSync.
 */
package com.drarara.streamingClient.applescript;

import com.drarara.streamUtils.SyncRequest;

final class SyncPlayThread extends Thread {
    final AppleScriptRenderer renderer;
    final SyncRequest request;

    SyncPlayThread(AppleScriptRenderer r, String n, SyncRequest s) {
        super(n);
        renderer = r;
        request = s;
    }

    @Override
    public final void run() {
        System.out.println("Waiting...");
        request.waitForOthers(renderer.getPosition());
        System.out.println("enogh waiting...");
        renderer.runItunesCommand("play");
    }
}
