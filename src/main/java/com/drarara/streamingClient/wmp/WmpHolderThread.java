/*
 * Holds the native WMP session on its own thread. run defers a ShutdownTask, initialises WMP, and
 * wakes any thread in awaitState. It then waits until requestShutdown sets the flag, and finalizes
 * WMP. The state and the init callback are static and shared by every holder, while the locks
 * belong to each instance. awaitState also wakes every 500 ms, so it ends even when the notify
 * came before it began waiting.
 */
package com.drarara.streamingClient.wmp;

import com.drarara.ReentrantGate;
import com.drarara.ResultCallback;

final class WmpHolderThread extends Thread {

    private static WmpState state = WmpState.UNINITIALIZED;
    /**
     * Each new holder overwrites this; initialize reports success or failure to it.
     */
    private static ResultCallback<Boolean> initCallback;
    private Object initLock = new Object();
    private Object shutdownLock = new Object();
    private boolean shutdownRequested = false;

    public WmpHolderThread(ResultCallback<Boolean> callback) {
        super("Wmp-Holder-Thread");
        initCallback = callback;
    }

    /**
     * @param callback
     * Method reports the last state of the wmp holder thread synchronously.
     */
    public static void reportState(ResultCallback<Boolean> callback) {
        // A null callback is ignored; both ERROR and UNINITIALIZED report false.
        if(callback != null ) {
            if (state == WmpState.INITIALIZED)
                callback.callFinished(true);
            else
                callback.callFinished(false);
        }
    }

    /**
     * Does nothing when already INITIALIZED, so no callback fires a second time.
     */
    private static synchronized void initialize() {
        if (state != WmpState.INITIALIZED) {
            int result = WmpRenderer.jniInit();
            if (result == 0) {
                state = WmpState.INITIALIZED;
                WmpRenderer.logger.info("WMP initialized successfully");
                if (initCallback != null)
                    initCallback.callFinished(true);
            } else {
                state = WmpState.ERROR;
                WmpRenderer.logger.warning("Error initializing WMP. Error = " + result);
                if (initCallback != null)
                    initCallback.callFinished(false);
            }
        }
    }

    @Override
    public final void run() {
        ReentrantGate.INSTANCE.defer(new ShutdownTask(this));
        initialize();
        synchronized (this.initLock) {
            this.initLock.notifyAll();
        }

        synchronized (shutdownLock) {
            try {
                // The loop guards against spurious wakeups; an interrupt still leads to shutdown.
                while (!shutdownRequested)
                    shutdownLock.wait();
            } catch (InterruptedException e) {
                WmpRenderer.logger.warning("Interrupted wait for finalize call to WMP renderer");
            }
            shutdown();
        }
    }

    static void shutdown() {
        if (state == WmpState.INITIALIZED) {
            state = WmpState.UNINITIALIZED;
            WmpRenderer.logger.info("WMP instance shutting down");
            WmpRenderer.jniFinalize();
            // Clearing the holder lets the next startHolder create a new thread. A second
            // shutdown, through ShutdownTask or run, only logs a warning.
            WmpRenderer.holder = null;
        } else {
            WmpRenderer.logger.warning("shutdown of already initiated?");
        }
    }

    /**
     * This method will notify the holder thread that it can proceed to shut down
     * and waits for it to finish.
     */
    public final void requestShutdown() {
        synchronized (shutdownLock) {
            shutdownRequested = true;
            shutdownLock.notifyAll();
        }
        try {
            // join waits for run to finish, which includes jniFinalize.
            this.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @return WmpState
     * Waits until the WMP holder thread has left the UNINITIALIZED state and returns its state.
     */
    public final WmpState awaitState() {
        synchronized (this.initLock) {
            while (state == WmpState.UNINITIALIZED) {
                try {
                    // Waits at most 500 ms, then checks the state again.
                    this.initLock.wait(500);
                } catch (InterruptedException e) {
                    WmpRenderer.logger.severe("interrupted while initializing");
                    Thread.currentThread().interrupt();
                    return WmpState.ERROR;
                }
            }
        }
        return state;
    }
}
