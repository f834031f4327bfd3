/*
 * Deferred task that calls the static shutdown, which finalizes WMP if it is initialized.
 */
package com.drarara.streamingClient.wmp;

final class ShutdownTask implements Runnable {
    final WmpHolderThread holder;

    ShutdownTask(WmpHolderThread ref) {
        holder = ref;
    }

    @Override
    public final void run() {
        WmpHolderThread.shutdown();
    }
}
