package com.drarara.streamingClient;

import com.drarara.StreamChannel;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.StreamSession;
import com.drarara.playback.UrlCallback;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.util.OnAirUrlBuilder;

import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * base class for RendererController implementations.
 */
public abstract class BaseRenderer implements StreamSession {
    
    /**
     * Set by openStream and cleared by any render command or by RenderStartTask.
     */
    protected DataSensingReceiver dataSensor;
    protected OnAirUrlBuilder pendingUrl;
    
    private SyncWaitThread syncWaiter;
	static final Logger logger = Logger.getLogger(BaseRenderer.class.getName());
	
	/**
	 * If startImmediately is true, this returns a receiver that starts rendering when the first
	 * data is written. Otherwise it stores the URL for setEnabled and returns null, and the song
	 * is not kept.
	 */
	@Override
    public StreamChannel openStream(OnAirUrlBuilder url, boolean startImmediately, final SongMsg song)
    {
        StreamChannel ret = null;
        
        if (startImmediately) {
            this.pendingUrl = null;
            dataSensor = new DataSensingReceiver(new RenderStartTask(this, url, song));
            ret = dataSensor;
        } else {
            this.pendingUrl = url;
        }
        return ret;
    }

	@Override
	public boolean isOpen() {
		return false;
	}

    /**
     * Deactivating the sensor stops its pending RenderStartTask, so it cannot issue a second
     * render after an explicit command.
     */
    private void stopDataSensing()
    {
        if (this.dataSensor != null) {
            this.dataSensor.deactivate();
            this.dataSensor = null; // reset for next rendering command
        }
    }

    /**
     * Receiving and rendering commands will cancel the datasensor.
     */
    @Override
    public void sendSync(OnAirUrlBuilder url, SyncRequest syncInfo, SongMsg song)
    {
        // Here this only stops data sensing and logs.
        stopDataSensing();
        logger.info("RENDER " + url);
    }
	
    /**
     * Receiving and rendering commands will cancel the datasensor.
     */
	@Override
	public void receiveSync(OnAirUrlBuilder url, SyncRequest syncInfo, SongMsg song)
	{
        stopDataSensing();
        logger.info("RENDER_NEXT " + url);
    }
	
    /**
     * Sends the render command on resume (paused = false) if there is a pending url.
     * 
     * @return true if playback was started.
     */
    @Override
    public boolean setEnabled(boolean paused)
    {
        // The argument means paused. On resume, a pending URL is sent once, with no sync info and
        // no song, and then cleared.
        boolean playbackStarted = false;
        if (!paused && this.pendingUrl != null) {
            logger.info("Sending render command on resume.");
            sendSync(this.pendingUrl, null, null);
            this.pendingUrl = null;
            playbackStarted = true;
        }
        return playbackStarted;
    }
    
    public final void cancelSynWaiters()
    {
        if (this.syncWaiter != null) {
            this.syncWaiter.cancel();
            this.syncWaiter = null;
        }
    }
    
    /**
     * Only one waiter exists at a time. A previous waiter is cancelled, and its runnable never
     * runs.
     */
    public final void waitForSync(SyncRequest sync, Runnable runner)
    {
        if (this.syncWaiter != null) this.syncWaiter.cancel();
        
        this.syncWaiter = new SyncWaitThread(this, sync, runner);
        
        this.syncWaiter.start();
    }

    /**
     * Implementations may override this method to wrap the output stream, e.g. to track throughput.
     * 
     * @param output The stream to pass data to.
     * @param callback The next song marker.
     * @return The stream to write to; by default the given one.
     */
    @Override
	public OutputStream wrapOutput(OutputStream output, NextSongMarker callback)
	{
        return output;
    }
    
    /**
     * Checks the file type against the supported types and reports a message if it is unsupported. Every type is supported if
     * the type is empty or no list of supported types is given.
     * 
     * @param mimeType
     * @param exceptionCallback
     * @return true if the type is supported.
     */
    @Override
    public final boolean connect(String mimeType, UrlCallback exceptionCallback)
    {
        boolean renderChosen = false;
        // A null or empty type is accepted without consulting the supported list.
        if (mimeType == null || mimeType.isEmpty()) {
            renderChosen = true;
        } else {
            // Only the file type is lowercased and trimmed, so "Audio/MPEG " matches "audio/mpeg",
            // but a list entry with spaces never matches.
            String fileType = mimeType.toLowerCase().trim();
            String[] supportedTypes = getSupportedTypes();
            if (supportedTypes != null) {
                for (String type : supportedTypes) {
                    if (type != null && type.equalsIgnoreCase(fileType)) { // found.
                        renderChosen = true;
                        break;
                    }
                }
                // The callback receives a message only when the type is rejected.
                if (!renderChosen && exceptionCallback != null) {
                    exceptionCallback.onUrl(unsupportedTypeMessage(fileType));
                }
            } else {
                renderChosen = true; // assume support if no list supplied...
            }
        }
        return renderChosen;
    }
    
    /**
     * @param fileType
     * @return The message reported for an unsupported file type.
     */
    protected String unsupportedTypeMessage(String fileType)
    {
        return "Music files of type " + fileType + " are not supported by this device!";
    }
    
    /**
     * @return A String array with the types that this device can render. Can be overridden, returns null by default (every
     *         file supported).
     */
    protected String[] getSupportedTypes()
    {
        return null;
    }
}
