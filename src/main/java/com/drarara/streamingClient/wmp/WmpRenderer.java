/*
 * Plays stream URLs through WMP with static native calls; a static WmpHolderThread owns the native
 * session that all instances share. flush calls startHolder, which waits until initialisation is
 * done; sendSync needs that holder. Failed native calls go to recoverFromFailure. It calls finish,
 * then one second later RecoveryTask calls flush and runs a retry task for the failed operation.
 * After finish, writeByte, reset, setEnabled and sendSync throw IllegalStateException until
 * startHolder creates a new holder and clears the shutdown flag.
 */
package com.drarara.streamingClient.wmp;

import com.drarara.ResultCallback;
import com.drarara.messaging.model.SongMsg;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.streamingClient.BaseRenderer;
import com.drarara.streamingClient.FlowTrackingOutputStream;
import com.drarara.util.OnAirUrlBuilder;

import java.io.OutputStream;
import java.util.Timer;
import java.util.logging.Logger;

/**
 * Renders tracks through WMP using Windows COM.
 */
public class WmpRenderer extends BaseRenderer {

    static final Logger logger = Logger.getLogger(WmpRenderer.class.getName());
    private static final String[] libraryNames = new String[]{"JWmp32", "JWmp64"};
    static WmpHolderThread holder;
    /**
     * Reported by isReady; set true only after a URL is played at once without error.
     */
    boolean rendering;
    private long rendererId;
    private String lastUrl;
    private boolean shutdown = false;
    /**
     * Starts true; setEnabled returns early when the requested value already equals it.
     */
    boolean paused = true;
    private static boolean libraryLoaded = false;

    public WmpRenderer(long rendererIntId) {
        rendererId = rendererIntId;
    }

    public final void startHolder(ResultCallback<Boolean> callback) {
        if (!loadLibrary())
            logger.severe("unable to load WMP COM connect library");
        else {
            // With no holder, starts one and blocks until its state leaves UNINITIALIZED.
            if (holder == null) {
                holder = new WmpHolderThread(callback);
                holder.start();
                holder.awaitState();
                shutdown = false;
            } else {
                // An existing holder reports its current state to the callback at once.
                WmpHolderThread.reportState(callback);
            }
        }
    }

    @Override
    public final synchronized void flush() {
        logger.info("instance of WMP requested");
        startHolder(null);
    }

    public static boolean isAvailable() {
        return loadLibrary();
    }

    private static boolean loadLibrary() {
        if (!libraryLoaded) {
            for (String libName : libraryNames) {
                try {
                    System.loadLibrary(libName);
                    // The library counts as loaded only when the ping check returns 10; the names
                    // are tried in order.
                    if (WmpRenderer.jniPing(5) == 10) {
                        libraryLoaded = true;
                        break;
                    }
                } catch (UnsatisfiedLinkError e) {
                    logger.warning(e.getMessage());
                }
            }
            if (!libraryLoaded)
                logger.info("WMP-JNI failed to load");
        }
        return libraryLoaded;
    }

    @Override
    public final long getPosition() {
        return rendererId;
    }

    @Override
    public final void writeByte(byte info) {
        if (shutdown)
            throw new IllegalStateException("already shutdown: WmpRenderer");

        // Clamps to 0..100: -5 becomes 0 and 120 becomes 100.
        if (info < 0) info = 0;
        if (info > 100) info = 100;
        int result = WmpRenderer.jniSetVolume(info);
        // On a nonzero result, SetVolumeTask retries with the clamped value after recovery.
        if (result != 0)
            recoverFromFailure(new SetVolumeTask(this, info));
    }

    @Override
    public final void reset() {
        if (shutdown)
            throw new IllegalStateException("already shutdown: WmpRenderer");

        logger.info("stopping WMP");
        int result = jniStop();
        if (result != 0)
            recoverFromFailure(new StopTask(this));
        // Cleared even when a recovery has been scheduled.
        rendering = false;
    }

    @Override
    public final synchronized boolean setEnabled(boolean enabled) {
        if (shutdown)
            throw new IllegalStateException("already shutdown: WmpRenderer");

        // For example, with paused true, setEnabled(true) returns at once without stopping
        // anything.
        if (super.setEnabled(enabled) || paused == enabled)
            return true;

        if (enabled) {
            reset();
        } else {
            if (lastUrl == null) {
                logger.severe("cannot resume. did not yet start playback!");
                return false;
            }
            // A pendingUrl takes precedence over lastUrl and is cleared once played.
            if (pendingUrl != null) {
                sendSync(pendingUrl, null, null);
                pendingUrl = null;
            } else
                sendSync(OnAirUrlBuilder.fromUrl(lastUrl), null, null);
        }
        // Records the last value applied, for the early return above.
        paused = enabled;
        return true;
    }

    @Override
    public final synchronized void finish() {
        // A second finish does nothing.
        if (shutdown)
            return;

        logger.info("WMP shutting down");
        if (holder != null) {
            // Blocks until the holder thread has finalized WMP and ended.
            holder.requestShutdown();
            holder = null;
        }
        shutdown = true;
        rendering = false;
    }

    @Override
    public final void sendSync(OnAirUrlBuilder url, SyncRequest syncRequest, SongMsg metadata) {
        if (shutdown || holder == null)
            throw new IllegalStateException("already shutdown: WmpRenderer");

        super.sendSync(url, syncRequest, metadata);

        // lastUrl keeps these added parameters, so a replay through fromUrl carries them.
        final String addr = url.addParam("close_at_end_of_song", true).addParam("chunked_streaming", true).toString();
        cancelSynWaiters();
        lastUrl = addr;
        // playNow is true only without a sync request.
        int result = jniPlayURL(addr, syncRequest == null);
        if (result != 0) {
            logger.severe("could not render (" + result + ") URL \"" + addr + "\"");
            // The retry starts from the original builder, not from the string that failed.
            recoverFromFailure(new PlayRetryTask(this, url, syncRequest, metadata));
        } else if (syncRequest != null) {
            logger.warning("Windows sync request?");
            // The URL loads without playing; ResumeTask resumes once waitForSync completes, and
            // paused and rendering are left unchanged.
            waitForSync(syncRequest, new ResumeTask(this));
        } else {
            paused = false;
            rendering = true;
        }
    }

    @Override
    public final void receiveSync(OnAirUrlBuilder url, SyncRequest syncRequest, SongMsg metadata) {
        sendSync(url, syncRequest, metadata);
    }

    private void recoverFromFailure(Runnable callback) {
        logger.severe("WMP FAILURE. Trying to recover...");
        // finish releases the holder; RecoveryTask's flush later starts a new one.
        finish();
        // Each failure creates a new timer, and RecoveryTask cancels it after its one run.
        Timer timer = new Timer("WMP_FailureRetry_Timer");
        timer.schedule(new RecoveryTask(this, callback, timer), 1000);
    }

    @Override
    public final boolean isReady() {
        return rendering;
    }

    @Override
    public final OutputStream wrapOutput(OutputStream out, NextSongMarker marker) {
        // With no marker or a rate of zero the stream is returned unwrapped; otherwise the limit
        // is the rate times 50, for example 16000 gives 800000.
        if (marker == null || marker.bytesPerSecond == 0)
            return out;

        return new FlowTrackingOutputStream(this, marker.bytesPerSecond * 50, out, new RenderWatchdog(this));
    }

    @Override
    protected final String[] getSupportedTypes() {
        return new String[]{"mp3", "wma", "wav"};
    }

    static native int jniInit();

    static native int jniFinalize();

    private static native int jniStop();

    private static native int jniPause();

    static native int jniResume();

    private static native int jniSetVolume(int vol);

    private static native int jniPlayURL(String url, boolean playNow);

    private static native int jniPlayNext(String url);

    private static native int jniPing(int i);

}
