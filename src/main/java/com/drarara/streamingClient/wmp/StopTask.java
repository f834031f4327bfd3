/*
 * Retries a failed stop by calling the renderer's reset again.
 */
package com.drarara.streamingClient.wmp;

final class StopTask implements Runnable {
    final WmpRenderer renderer;

    StopTask(WmpRenderer r) {
        renderer = r;
    }

    @Override
    public final void run() {
        renderer.reset();
    }
}
