/*
 * A StreamChannel that keeps no audio and only detects that data has arrived. On the first
 * non-null write it runs the pending action once under the object lock, then throws an IOException
 * so the sender stops. addListener starts a DataSensingThread that keeps pushing from the given
 * StreamSink into this receiver. deactivate, stop and removeNextSongMarker each clear the action,
 * so any later write only throws.
 */
package com.drarara.streamingClient;

import com.drarara.StreamChannel;
import com.drarara.StreamSink;
import com.drarara.streamUtils.NextSongMarker;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * class for DataSensing. Runs the given action when the first data arrives and then ends the stream.
 */
public class DataSensingReceiver implements StreamChannel
{
    private static final Logger logger = Logger.getLogger(DataSensingReceiver.class.getName());
    /**
     * Set in the constructor and cleared after it runs or by deactivate, stop or
     * removeNextSongMarker; guarded by this object's monitor so the action runs at most once even
     * if a write races with deactivate.
     */
    private Runnable pendingAction;

    public DataSensingReceiver(Runnable dataReceivedRunnable)
    {
        this.pendingAction = dataReceivedRunnable;
    }

    @Override
    public final String getId()
    {
        return null;
    }
    
    @Override
    public final boolean isClosed()
    {
        return false;
    }
    
    @Override
    public final Runnable getCompletionTask()
    {
        return null;
    }

    @Override
    public final void write(byte[] bytes) throws IOException
    {
        if (bytes != null) {
            synchronized (this) {
                if (this.pendingAction != null) {
                    logger.info("sensed data, executing action.");
                    // The action runs while the lock is held; a deactivate call made by the action
                    // on the same thread re-enters the monitor, and the field is cleared
                    // afterwards either way.
                    this.pendingAction.run();
                    this.pendingAction = null;
                }
            }
            // Thrown for every non-null write, even after the action has run; DataSensingThread
            // takes this exception as "data sensed" and ends its loop, while a null write returns
            // quietly.
            throw new IOException("DataSensing stream done here...");
        }
    }

    /**
     * Drops the pending action.
     */
    public final synchronized void deactivate()
    {
        this.logger.info("deactivating Datasensing Receiver");
        this.pendingAction = null;
    }

    @Override
    public final synchronized void stop()
    {
        this.logger.info("data sensing stopped since song ended (probably new one started)");
        this.pendingAction = null; // don't loop
    }

    @Override
    public final synchronized void removeNextSongMarker(NextSongMarker marker)
    {
        this.logger.warning("data sensing stopped since song ended (received full song already!)");
        this.pendingAction = null; // don't loop
    }
    
    @Override
    public final long getLength()
    {
        return 42;
    }

    @Override
    public final void addNextSongMarker(NextSongMarker marker)
    {/* not used... */}
    
    @Override
    public final boolean isActive()
    {
        return true; // a datasensor is always active
    }

    @Override
    public final void addListener(StreamSink listener)
    {
        // Each call starts a new thread that tries listener.send up to 1000 times with 10 ms
        // sleeps in between.
        Thread dataSensor = new DataSensingThread(this, "DataSensingStreamReceiver Thread", listener);
        dataSensor.start();
    }
}
