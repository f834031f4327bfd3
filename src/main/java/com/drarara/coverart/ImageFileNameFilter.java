package com.drarara.coverart;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts JPEG image names, the kind of folder art that findCoverFile looks for. The directory and
 * the resolver field play no part.
 */
final class ImageFileNameFilter implements FilenameFilter {

    final FileCoverArtResolver resolver;

    ImageFileNameFilter(FileCoverArtResolver coverArtResolver) {
        this.resolver = coverArtResolver;
    }

    @Override
    public final boolean accept(File dir, String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }
}
