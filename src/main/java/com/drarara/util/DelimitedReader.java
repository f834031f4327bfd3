package com.drarara.util;

import com.drarara.logging.LogFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.logging.Logger;

/**
 * This class is reading an InputStream chunk by chunk. It will return the content
 * of the received stream as broken down into Strings of data separated by a delimiter.
 * All received data is buffered in this class' buffer, and only returned to the caller, when a
 * delimiter was found in the buffer.
 * null is returned after the reader was closed.
 *
 */
public class DelimitedReader {

        private static final Logger logger = Logger.getLogger(DelimitedReader.class.getName());
        private String delimiter;
        private InputStream stream;
        private Reader reader;
        private boolean open;
        private StringBuilder buffer;

        public DelimitedReader(InputStream stream, String delimiter) {
                this.stream = stream;
                // One decoder for the whole stream, so a character split between two reads stays whole.
                this.reader = stream == null ? null : new InputStreamReader(stream, Charset.forName("UTF-8"));
                this.buffer = new StringBuilder();
                this.open = true;
                this.delimiter = delimiter;
        }

        public final void close() {
                try {
                        stream.close();
                } catch (IOException e) {
                        LogFormatter.logSevere(logger, e, "error closing old msg server connection");
                }
                open = false;
        }

        /**
         * Blocks until a complete message was read from the stream and returns it.
         * Returns null if there is no stream or the reader was closed.
         * Throws an IOException when the stream has ended.
         */
        public final String readMessage() throws IOException {

                if (stream == null) {
                        return null;
                }

                // Reads at most 8192 characters per call to read.
                char[] chunk = new char[8192];

                while (true) {

                        String data = buffer.toString();
                        // The buffer is checked before reading, so a message left over from an
                        // earlier read is returned without blocking.
                        if (data.contains(delimiter)) {

                                // always grab the first part (and throw away the delimiter); an
                                // empty message before the delimiter is returned as ""
                                String str = data.substring(0, data.indexOf(delimiter));

                                // keep the rest of the data for the next message
                                buffer = new StringBuilder();

                                // Copies everything after the first delimiter by offset, further
                                // delimiters included. Example: "a;b;c" with ";" returns "a" and
                                // keeps "b;c".
                                buffer.append(data, str.length() + delimiter.length(), data.length());

                                // After close(), a buffered message is still consumed, but null is
                                // returned.
                                if (!open) {
                                        str = null;
                                }

                                return str;
                        }

                        int read = reader.read(chunk);
                        // End of stream (-1), and also a read of 0, closes the stream and throws.
                        if (read <= 0) {
                                stream.close();
                                throw new IOException();
                        }
                        buffer.append(chunk, 0, read);
                }
        }
}
