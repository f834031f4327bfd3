/*
 * Runs a FolderWatcher over the given folders and filter on a background thread, and stops it by
 * interrupting that thread. Whether the watch API class can be loaded is checked once and the
 * result is cached.
 */
package com.drarara.library;

import java.io.FilenameFilter;
import java.nio.file.StandardWatchEventKinds;
import java.util.Collection;
import java.util.logging.Logger;

public class LibraryFolderWatcher {
    static final Logger log = Logger.getLogger(LibraryFolderWatcher.class.getName());
    /**
     * Null until the first startWatching call; after that it holds the cached result of the class
     * check.
     */
    private Boolean watchingSupported;
    FolderChangeListener listener;
    private Thread watcherThread;

    public LibraryFolderWatcher(FolderChangeListener listener) {this.listener = listener;}

    public final void stopWatching() {if (watcherThread != null) {watcherThread.interrupt();}}

    public final void startWatching(Collection<String> folders, FilenameFilter fileFilter) {
        if (watchingSupported == null) {
            watchingSupported = false;
            try { Class.forName(StandardWatchEventKinds.class.getName());watchingSupported = true; }
            catch (Throwable t) {log.warning("unable to watch folders since Java7 not present!"); watchingSupported = false; }
        }
        if (watchingSupported) {
            // Interrupts any earlier watcher thread before starting the new one, so only the
            // newest thread started here stays uninterrupted.
            if (watcherThread != null) {watcherThread.interrupt();}
            watcherThread = new Thread(new FolderWatcher(this, folders, fileFilter), "LibFolderWatcher");
            watcherThread.start();
        }
    }
}
