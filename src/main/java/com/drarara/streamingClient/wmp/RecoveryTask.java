package com.drarara.streamingClient.wmp;

import java.util.TimerTask;

final class RecoveryTask extends TimerTask {
    final WmpRenderer renderer;
    final Runnable runnable;

    RecoveryTask(WmpRenderer r, Runnable c) {
        renderer = r;
        runnable = c;
    }

    @Override
    public final void run() {
        // flush must come first because it starts a new holder, and without one a retried sendSync
        // throws.
        renderer.flush();
        runnable.run();
    }
}
