/*
 * Gets the count of iTunes processes from System Events and sends run when it is zero. A null or
 * non-Long result throws, and the catch also sends run.
 */
package com.drarara.streamingClient.applescript;

import com.drarara.ResultCallback;

final class RunningCheckCallback extends ResultCallback<Object> {
    final AppleScriptRenderer renderer;

    RunningCheckCallback(AppleScriptRenderer r) {
        renderer = r;
    }

    @Override
    public final void handleResult(Object info) {
        try {
            if (((Long) info).longValue() == 0)
                renderer.runItunesCommand("run");
            else
                AppleScriptRenderer.logger.info("not starting iTunes. Already running.");
        } catch (Exception e) {
            renderer.runItunesCommand("run");
        }
    }
}
