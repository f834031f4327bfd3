/*
 * Retries a failed volume change through writeByte with the same clamped volume.
 */
package com.drarara.streamingClient.wmp;

final class SetVolumeTask implements Runnable {
    final WmpRenderer renderer;
    final byte volume;

    SetVolumeTask(WmpRenderer r, byte v) {
        renderer = r;
        volume = v;
    }

    @Override
    public final void run() {
        renderer.writeByte(volume);
    }
}
