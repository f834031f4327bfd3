package com.drarara.streamingClient;

import com.drarara.StreamSink;

import java.io.IOException;

/**
 * Thread to trigger waiting for data for renderer
 */
final class DataSensingThread extends Thread
{
    final DataSensingReceiver sensor;
    final StreamSink source;

    DataSensingThread(DataSensingReceiver sensor, String name, StreamSink source)
    {
        super(name);
        this.sensor = sensor;
        this.source = source;
    }
    
    @Override
    public final void run()
    {
        int i = 0;
        // 1000 tries with a 10 ms sleep each give about 10 seconds plus send time. After that the
        // thread ends without having sensed data.
        while (i < 1000) { // give up after about 10 seconds
            try {
                this.source.send(this.sensor); // the receiver throws once it got data
            } catch (IOException e2) { // if we get an exception, we have sensed data
                return;
            }
            
            // not sent...
            try {
                sleep(10);
            } catch (InterruptedException e) {
                System.out.println("interrupted??");
                return;
            }
            
            i++;
        }
    }
}
