/*
 * Passes every write on to the wrapped stream after counting its bytes in a ThroughputTracker. On
 * every fifth write it takes a snapshot and runs the callback when both the sample sum and the
 * average bitrate exceed the threshold. close, flush, equals and hashCode go straight to the
 * wrapped stream.
 */
package com.drarara.streamingClient;

import com.drarara.streambuffer.ThroughputStats;
import com.drarara.streambuffer.ThroughputTracker;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an {@link OutputStream}, tracks the data flow and runs a callback while the flow exceeds the thresholds.
 */
public final class FlowTrackingOutputStream extends OutputStream
{
    final BaseRenderer renderer;
    private OutputStream stream;
    private ThroughputTracker flowTracker;
    private Runnable thresholdAction;
    
    private int minBytesThreshold;
    private int minTimeThreshold;
    private int writeCount;
    
    public FlowTrackingOutputStream(BaseRenderer renderer, int bitsPerSec, OutputStream out,
            Runnable readyForSongChangeCallback)
    {
        // Multiplies by 8 and passes the result as the threshold, e.g. 128000 becomes 1024000; the
        // trailing byte argument only selects the other constructor.
        this(renderer, bitsPerSec * 8, out, readyForSongChangeCallback, (byte) 0);
    }
    
    public FlowTrackingOutputStream(BaseRenderer renderer, int minTimeThreshold, OutputStream out,
            Runnable readyForSongChangeCallback, byte truncatedToByteOmitConstructor)
    {
        this.renderer = renderer;
        thresholdAction = readyForSongChangeCallback;
        stream = out;
        // Both thresholds get the same value, so one number bounds both the sample sum and the
        // average bitrate.
        minBytesThreshold = minTimeThreshold;
        this.minTimeThreshold = minTimeThreshold;
        // The tracker name calls renderer.getPosition(), so renderer must not be null.
        flowTracker = new ThroughputTracker("flowTrackerFor_" + renderer.getPosition());
    }
    
    @Override
    public final void close() throws IOException
    {
        stream.close();
    }
    
    @Override
    public final boolean equals(Object obj)
    {
        return stream.equals(obj);
    }
    
    @Override
    public final void flush() throws IOException
    {
        stream.flush();
    }
    
    @Override
    public final int hashCode()
    {
        return stream.hashCode();
    }
    
    @Override
    public final void write(byte[] b, int off, int len) throws IOException
    {
        // Bytes are counted before the delegate write, so a write that then throws is still
        // recorded and can still fire the callback.
        recordWrite(len);
        stream.write(b, off, len);
    }
    
    @Override
    public final void write(byte[] b) throws IOException
    {
        recordWrite(b.length);
        stream.write(b);
    }
    
    @Override
    public final void write(int b) throws IOException
    {
        recordWrite(1);
        stream.write(b);
    }
    
    private final void recordWrite(int len)
    {
        flowTracker.record(len);
        // writeCount is post-incremented, so checks happen on writes 1, 6, 11 and so on; the
        // callback runs again at each later check for as long as both thresholds stay exceeded.
        if (writeCount++ % 5 == 0) { // check only every 5th write
            ThroughputStats stats = flowTracker.snapshot();
            if (stats.sumSamples > minBytesThreshold && stats.averageBitrate > minTimeThreshold) {
                thresholdAction.run(); // threshold exceeded
            }
        }
    }
    
}
