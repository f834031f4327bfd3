/*
 * Gives every thread it makes the name FilesystemLister; the stored importer plays no part in
 * creating threads.
 */
package com.drarara.library;

import java.util.concurrent.ThreadFactory;

final class FilesystemListerThreadFactory implements ThreadFactory {
    final LibraryImporter lister;

    FilesystemListerThreadFactory(LibraryImporter lister) {
        this.lister = lister;
    }

    public final Thread newThread(Runnable r) {return new Thread(r, "FilesystemLister");}
}
