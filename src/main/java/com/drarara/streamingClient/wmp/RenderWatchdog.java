/*
 * Watchdog given to FlowTrackingOutputStream by WmpRenderer; while timer is null it only logs a
 * warning.
 */
package com.drarara.streamingClient.wmp;

import java.util.Timer;

final class RenderWatchdog implements Runnable {
    final WmpRenderer renderer;
    Timer timer;

    RenderWatchdog(WmpRenderer r) {
        renderer = r;
    }

    @Override
    public final void run() {
        if (timer == null)
            WmpRenderer.logger.warning("CAUGHT WMP RENDER ISSUE!!!  reconnecting and retrying... (ignoring)");
    }
}
