/*
 * Names every new thread LibraryReader; the stored importer plays no part in creating threads.
 */
package com.drarara.library;

import java.util.concurrent.ThreadFactory;

final class LibraryReaderThreadFactory implements ThreadFactory {
    final AbstractImporter reader;

    LibraryReaderThreadFactory(AbstractImporter reader) {
        this.reader = reader;
    }

    public final Thread newThread(Runnable r) {return new Thread(r, "LibraryReader");}
}
