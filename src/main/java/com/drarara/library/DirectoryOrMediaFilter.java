/*
 * Lets a directory listing keep every subdirectory for recursion, plus only those files whose
 * names the importer's audio filter accepts, called with a null directory.
 */
package com.drarara.library;

import java.io.File;
import java.io.FileFilter;

final class DirectoryOrMediaFilter implements FileFilter {
    final FileListerTask lister;

    DirectoryOrMediaFilter(FileListerTask lister) {
        this.lister = lister;
    }

    public final boolean accept(File pathname) {return (pathname.isDirectory() || (AbstractImporter.audioFileFilter.accept(null, pathname.getName())));
    }
}
