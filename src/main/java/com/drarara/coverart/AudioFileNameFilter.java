/*
 * Filename filter that FileCoverArtResolver uses to list the audio files in an album folder when
 * it checks that the folder holds one album.
 */
package com.drarara.coverart;

import com.drarara.library.LibraryImporter;

import java.io.File;
import java.io.FilenameFilter;

final class AudioFileNameFilter implements FilenameFilter {

    final FileCoverArtResolver resolver;

    AudioFileNameFilter(FileCoverArtResolver coverArtResolver) {
        this.resolver = coverArtResolver;
    }

    @Override
    public final boolean accept(File dir, String name) {
        // The directory argument is ignored, so only the file name decides.
        return LibraryImporter.isSupportedFile(name);
    }
}
