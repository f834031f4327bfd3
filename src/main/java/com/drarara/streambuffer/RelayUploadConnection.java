/*
 * Gives its relay an OutputStream that writes into a PipeBuffer, which is handed with the content
 * type to a RelayPostTask run on a new RelayUploader_executeHttp thread. Each openStream closes
 * any earlier stream and starts a fresh buffer and thread. closeStream ends the connection for
 * good: it closes the stream, interrupts a thread that is still running and clears both fields,
 * after which openStream throws.
 */
package com.drarara.streambuffer;

import com.drarara.logging.LogFormatter;
import com.drarara.util.PipeBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Uploads bytes written to its stream on a separate relay uploader thread.
 */
public final class RelayUploadConnection implements RelayOutputSource {
    Thread uploadThread;
    OutputStream uploadStream;
    final PipedRelay owner;
    boolean closed;

    /**
     * @param owner the relay this connection belongs to
     */
    public RelayUploadConnection(PipedRelay owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see com.drarara.streambuffer.RelayOutputSource#openStream(java.lang.String)
     */
    @Override
    public final OutputStream openStream(String contentType) {
        // closed is set only in closeStream, so a connection cannot be opened again once it is
        // closed.
        if (this.closed) {
            throw new IllegalStateException("cannot reuse RelayConnection!");
        }
        if (this.uploadStream != null) {
            try {
                // A failure closing the earlier stream is ignored so that the new upload can still
                // start.
                this.uploadStream.close();
            } catch (Exception e) {
            }
        }
        PipeBuffer buf = new PipeBuffer();
        Runnable uploader = new RelayPostTask(this, contentType, buf);
        this.uploadThread = new Thread(uploader, "RelayUploader_executeHttp");
        uploadThread.start();
        this.uploadStream = buf.getOutputStream();
        return this.uploadStream;
    }

    /* (non-Javadoc)
     * @see com.drarara.streambuffer.RelayOutputSource#closeStream()
     */
    @Override
    public final void closeStream() {
        if (this.isOpen()) {
            this.closed = true;
            if (this.uploadStream != null) {
                try {
                    this.uploadStream.close();
                } catch (IOException e) {
                    LogFormatter.logSevere(PipedRelay.log, e, "unable to close relay uploader outputstream");
                }
                this.uploadStream = null;
            }
            if (this.uploadThread != null && this.uploadThread.isAlive()) {
                this.uploadThread.interrupt();
            }
            this.uploadThread = null;
        }

    }

    /* (non-Javadoc)
     * @see com.drarara.streambuffer.RelayOutputSource#isOpen()
     */
    @Override
    public final boolean isOpen() {
        // This is false only after closeStream, which always nulls uploadThread and sets closed; a
        // new connection has neither, so before any openStream this returns true.
        return this.uploadThread != null || !this.closed;
    }
}
