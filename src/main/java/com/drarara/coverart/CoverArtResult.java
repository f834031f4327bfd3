/*
 * Mutable holder passed from a resolver to the upload task, which closes the stream and deletes
 * tempFile.
 */
package com.drarara.coverart;

import com.drarara.ImageDownloadRequest;
import com.drarara.messaging.model.CoverArtMsg.SOURCE_TYPE;

import java.io.File;
import java.io.InputStream;

public final class CoverArtResult {

    public ImageDownloadRequest request;
    public SOURCE_TYPE source;
    public InputStream stream;
    public long length;

    /**
     * Holds the MD5 of the downloaded bytes, the local art hash, or the artist name, depending on
     * the resolver.
     */
    public String label;
    public File tempFile;

    public CoverArtResult(SOURCE_TYPE source) {
        this.source = source;
    }
}
