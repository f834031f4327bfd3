/*
 * Passes all writes, flushes and closes through to the wrapped stream while adding each write's
 * length to bytesWritten, so toString can report progress for the sync id.
 */
package com.drarara.android.commons.backend.player;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that counts the bytes written and shows them with the sync id in toString().  Otherwise pretty much
 * just a wrapper around an OutputStream
 */
final class SyncOutputStream extends OutputStream {
    final AndroidStreamRenderer owner;
    public String syncId;
    public long bytesWritten;
    private OutputStream delegate;

    public SyncOutputStream(AndroidStreamRenderer owner, String syncId, OutputStream delegate) {
        this.owner = owner;
        this.syncId = syncId;
        this.delegate = delegate;
    }

    @Override
    public void close() throws IOException {
        this.delegate.close();
    }

    @Override
    public void flush() throws IOException {
        this.delegate.flush();
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // Adds count rather than buffer.length, because only that slice is written. The sum is
        // taken before the delegate write, so it also includes a write that then throws.
        this.bytesWritten += count;
        this.delegate.write(buffer, offset, count);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        // The whole array is written, so its full length is added.
        this.bytesWritten += buffer.length;
        this.delegate.write(buffer);
    }

    @Override
    public void write(int oneByte) throws IOException {
        this.bytesWritten += 1;
        this.delegate.write(oneByte);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " / syncId = " + this.syncId + ", bytesWritten = " + this.bytesWritten;
    }
}
