/*
 * Trims an outgoing byte stream to one inclusive byte range before the superclass writes it, and
 * sets the 206 or 416 status, Content-Length and Content-Range once addNextSongMarker supplies the
 * total size. write counts every offered byte in bytesSent, whether skipped or sent, and passes on
 * only each chunk's overlap with the range. A missing start stays 0, and a missing end becomes the
 * total size minus one.
 */
package com.drarara.streambuffer;

import com.drarara.streamUtils.NextSongMarker;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public final class ByteRangeStream extends HttpReceiver {
    private int rangeStart;
    private int rangeEnd;
    /**
     * Offset in the full stream of the next chunk given to write.
     */
    private int bytesSent;
    private boolean openEnded;
    private String sessionId;

    public ByteRangeStream(Long deviceId, String id, OutputStream out, Long songPlayId, String agent, javax.servlet.http.HttpServletResponse resp, Integer rangeStart, Integer rangeEnd, String sessionId) {
        super(deviceId, id, out, songPlayId, true, false, agent, resp);
        if (rangeStart != null) this.rangeStart = rangeStart;
        if (rangeEnd != null) this.rangeEnd = rangeEnd;
        else {
            // Open-ended range: serve until the end of the stream.
            this.rangeEnd = Integer.MAX_VALUE - 1;
            this.openEnded = true;
        }
        this.sessionId = sessionId;
    }

    @Override
    public final void write(byte[] bytes) {
        try {
            if (bytes == null) {
                super.write(bytes);
                return;
            }
            // Checked before counting, so the chunk that crosses rangeEnd is still trimmed and
            // written; only the call after it closes the output and throws.
            if (this.bytesSent > this.rangeEnd) {
                // We're done
                this.outStream.close();
                throw new IOException("all requested bytes already delivered");
            }
            // Example: with range 100-199, bytesSent 50 and a 128-byte chunk, this gives 50 and
            // 150, which is capped to 128, so stream offsets 100 to 177 are written.
            int permittedStart = this.rangeStart - this.bytesSent;
            int permittedEnd = this.rangeEnd + 1 - this.bytesSent;
            if (permittedStart < 0) permittedStart = 0;
            if (permittedEnd > bytes.length) permittedEnd = bytes.length;

            this.bytesSent += bytes.length;
            // Tested after adding the chunk, so it holds only when the whole chunk ends before
            // rangeStart.
            if (this.rangeStart > this.bytesSent) {
                // Haven't yet reached the range requested.
                return;
            }

            if (permittedStart == 0 && permittedEnd == bytes.length) {
                super.write(bytes);
                return;
            }
            bytes = Arrays.copyOfRange(bytes, permittedStart, permittedEnd);
            super.write(bytes);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void addNextSongMarker(NextSongMarker nextSongMarker) {
        // No next song in this situation; a reversed range cannot be served (416)
        if (this.openEnded) this.rangeEnd = (int) (nextSongMarker.totalBytes - 1);
        this.response.setStatus(this.rangeStart <= this.rangeEnd ? 206 : 416);
        // Inclusive count: range 100-199 gives 100.
        this.response.setContentLength(this.rangeEnd - this.rangeStart + 1);
        StringBuilder b = new StringBuilder("bytes ");
        b.append(this.rangeStart).append("-").append(this.rangeEnd)
                .append("/").append(nextSongMarker.totalBytes);
        this.response.setHeader("Content-Range", b.toString());
    }

    @Override
    public final String getId() { return this.sessionId; }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
