package com.drarara.streamingClient.wmp;

import java.util.Timer;
import java.util.TimerTask;

final class RecoveryTask extends TimerTask {
    final WmpRenderer renderer;
    final Runnable runnable;
    final Timer timer;

    RecoveryTask(WmpRenderer r, Runnable c, Timer t) {
        renderer = r;
        runnable = c;
        timer = t;
    }

    @Override
    public final void run() {
        // one-shot: the timer is cancelled so that its thread ends
        timer.cancel();
        // flush must come first because it starts a new holder, and without one a retried sendSync
        // throws.
        renderer.flush();
        runnable.run();
    }
}
