/*
 * Blocks in request.waitForOthers with the renderer's position, then runs onReady unless cancel
 * was called meanwhile; BaseRenderer.waitForSync starts one and cancels any earlier one.
 */
package com.drarara.streamingClient;

import com.drarara.streamUtils.SyncRequest;

final class SyncWaitThread extends Thread
{

    SyncRequest request;
    Runnable onReady;
    final BaseRenderer renderer;
    boolean canceled;

    public SyncWaitThread(BaseRenderer r, SyncRequest sync, Runnable runOnReady)
    {
        // sync must not be null; its syncId names the thread.
        super("SyncWaitThread_" + sync.syncId);
        renderer = r;
        request = sync;
        onReady = runOnReady;
    }
    
    @Override
    public final void run()
    {
        long pos = request.waitForOthers(renderer.getPosition());
        
        if (!canceled) {
            onReady.run();
            BaseRenderer.logger.info("Waited for others " + pos + " ms.");
        } else {
            BaseRenderer.logger.warning("Not starting waiting player after " + pos + " ms because canceled.");
        }
        request = null; // help GC
        onReady = null;
    }

    /**
     * Cancels the waiting; the runnable will not be run.
     */
    public final void cancel()
    {
        if (!canceled) {
            canceled = true;
            // Interrupts the thread so a blocking wait can end early; run then sees canceled and
            // skips onReady.
            interrupt();
        }
    }
}
