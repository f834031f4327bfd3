/*
 * Runs an external renderer executable for the formats in getSupportedTypes, building on
 * ExternalSocketRendererController. findRendererPath finds the executable only on macOS versions
 * other than 10.5, and only if the file exists. The constructor throws without it, and isAvailable
 * uses the same check. startRenderingProcess waits two seconds after the superclass has started
 * the process. Each output stream is wrapped in a FlowTrackingOutputStream whose HiccupRestarter
 * calls onRendererFailure at most once.
 */
package com.drarara.streamingClient.applescript;

import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamingClient.ExternalSocketRendererController;
import com.drarara.streamingClient.FlowTrackingOutputStream;
import com.drarara.util.OnAirUrlBuilder;
import com.drarara.util.OperatingSystem;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * Connector to OnAir_OSXRenderer to handle AAC, ALAC etc on OSX.
 */
public class OsxStreamRenderer extends ExternalSocketRendererController {
    static Logger logger = Logger.getLogger(OsxStreamRenderer.class.getName());

    public OsxStreamRenderer(long rId) {
        super(rId);
        // A null path means one of three things: the system is not macOS, the version starts with
        // 10.5, or the executable file is missing.
        rendererFileName = findRendererPath();
        if (rendererFileName == null)
            throw new IllegalStateException("Cannot use OSX Stream renderer! Should have used iTunes instead!");
    }

    @Override
    protected final void startRenderingProcess() throws IOException {
        super.startRenderingProcess();
        try {
            // give the rendering process time to start up
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            logger.warning("sleep to wait for rendering process interrupted. Immediate calls might fail.");
            // Restores the interrupt flag so callers can still see it; the method then returns
            // before the full wait has passed.
            Thread.currentThread().interrupt();
        }
    }

    private static String findRendererPath() {
        String rendererFile = null;
        if (OperatingSystem.isMacOs()) {
            final String ver = System.getProperty("os.version");
            // "10.5.8" is rejected here, while "10.6.8" goes on to the file check.
            if (ver != null && ver.startsWith("10.5")) {
                logger.info("operating system OSX 10.5 not supported.");
            } else {
                String OUR_RENDERER = "/Applications/OnAir Player.app/Contents/MacOS/OnAir_OSXRenderer";
                if ((new File(OUR_RENDERER)).exists())
                    rendererFile = OUR_RENDERER;
                else
                    logger.warning("cannot find file " + OUR_RENDERER);
            }
        }
        return rendererFile;
    }

    @Override
    public final OutputStream wrapOutput(OutputStream out, NextSongMarker marker) {
        // Each wrapped stream gets a new HiccupRestarter, so the once-only restart applies per
        // stream.
        return new FlowTrackingOutputStream(this, 1536000, out, new HiccupRestarter(this), (byte) 0);
    }

    public static boolean isAvailable() {
        return findRendererPath() != null;
    }

    @Override
    protected final String getRenderUrl(OnAirUrlBuilder xm) {
        // Adds close_existing=true to every URL sent to the renderer.
        return xm.addParam("close_existing", true).toString();
    }

    @Override
    protected final String getOutputFileName() {
        return "Error starting playback with error";
    }

    @Override
    protected final String[] getSupportedTypes() {
        return new String[]{"aac", "alac", "m4a", "mp3", "mp4", "wav"};
    }
}
