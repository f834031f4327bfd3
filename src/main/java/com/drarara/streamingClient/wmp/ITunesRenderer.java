/*
 * Plays stream URLs in iTunes through static native methods of a JNI library, and keeps a playing
 * flag that isReady reports. loadLibrary tries the library names in order and stops at the first
 * that loads and whose jniInit returns 0. The outcome is kept in a static flag, so once a load has
 * succeeded later calls return at once. flush loads and initialises on the first call per
 * instance, sendSync passes the URL to jniPlayURL, and reset and finish only clear the flag.
 */
package com.drarara.streamingClient.wmp;

import com.drarara.messaging.model.SongMsg;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.streamingClient.BaseRenderer;
import com.drarara.util.OnAirUrlBuilder;
import com.drarara.util.OperatingSystem;

import java.util.logging.Logger;

/**
 * Renders tracks through iTunes using a native JNI library.
 */
public class ITunesRenderer extends BaseRenderer {

    private static final Logger logger = Logger.getLogger(ITunesRenderer.class.getName());
    private static final String[] libraryNames = new String[]{"JTunes32", "JTunes64"};
    private static boolean libraryLoaded = false;
    private long rendererId;
    private boolean initialized;

    boolean playing;
    /**
     * The builder used by the last sendSync; setEnabled(false) plays it again.
     */
    OnAirUrlBuilder currentUrl;

    @Override
    public final long getPosition() {
        return rendererId;
    }

    @Override
    public final void writeByte(byte info) {
    }

    @Override
    public final void reset() {
        playing = false;
    }

    @Override
    public final boolean setEnabled(boolean enabled) {
        if (super.setEnabled(enabled))
            return true;

        // enabled true only clears playing; enabled false replays currentUrl.
        if (enabled) {
            playing = false;
        } else {
            if (currentUrl == null) {
                logger.severe("cannot resume. did not yet start playback!");
                return false;
            }
            sendSync(currentUrl, null, null);
        }
        return true;
    }

    @Override
    public final void finish() {
        playing = false;
    }

    @Override
    public final void sendSync(OnAirUrlBuilder url, SyncRequest syncRequest, SongMsg metadata) {
        super.sendSync(url, syncRequest, metadata);
        currentUrl = url;
        jniPlayURL(url.toString());
        playing = true;
    }

    private static boolean loadLibrary() {
        if (!libraryLoaded) {
            for (String libName : libraryNames) {
                try {
                    System.loadLibrary(libName);
                    // A library that loads but whose jniInit returns nonzero, or that throws
                    // UnsatisfiedLinkError, makes the loop try the next name.
                    if (ITunesRenderer.jniInit() == 0) {
                        libraryLoaded = true;
                        break;
                    }
                } catch (UnsatisfiedLinkError e) {
                    // try the next library variant
                }
            }
        }
        return libraryLoaded;
    }

    public ITunesRenderer(long rendererIntId) {
        rendererId = rendererIntId;
    }

    @Override
    public final void flush() {
        // The initialized flag limits loading and jniInit to the first flush of each instance.
        if (!initialized) {
            loadLibrary();
            jniInit();
        }
        initialized = true;
    }

    public static boolean isAvailable() {
        // True when the iTunes JNI library loads (Windows); on macOS iTunes is driven by AppleScript.
        return loadLibrary();
    }

    @Override
    public final boolean isReady() {
        return playing;
    }

    @Override
    public final void receiveSync(OnAirUrlBuilder url, SyncRequest syncRequest, SongMsg metadata) {
        super.receiveSync(url, syncRequest, metadata);
        // Plays at once through sendSync instead of waiting for the next song.
        logger.warning("renderNext hack: rendering right away");
        sendSync(url, syncRequest, metadata);
    }

    private native static int jniInit();

    private native static int jniSetVolume(int vol);

    private native static int jniStop();

    private native static int jniPause();

    private native static int jniResume();

    private native static int jniPlayURL(String path);

    private native static void jniFinalize();

}
