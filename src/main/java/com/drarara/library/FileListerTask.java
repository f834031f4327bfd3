/*
 * Walks the configured library folders, streams every accepted audio file into a shared list, and
 * marks the list finished once all folders are done so that readers can stop waiting. cancel sets
 * a flag that is checked between files and closes the list, which ends the walk early.
 */
package com.drarara.library;

import com.drarara.TimingLog;
import com.drarara.util.ApiUtils;
import com.drarara.util.StreamingList;

import java.io.File;
import java.util.Collection;

final class FileListerTask implements Runnable {
    final LibraryImporter owner;
    /**
     * Volatile, so the walking thread sees a cancel made from another thread.
     */
    private volatile boolean cancelled;
    private StreamingList<File> output;

    public FileListerTask(LibraryImporter owner, StreamingList<File> output) {
        super();
        this.owner = owner;
        this.output = output;
    }

    public final void cancel() {
        cancelled = true;
        output.close();
    }

    public final void run() {
        LibraryImporter.log.info("reading media files from folders: "+ ApiUtils.joinStrings(owner.folderPaths, ","));
        TimingLog tl = new TimingLog("library file lister");
        // Iterates over a copy, so changes to the folder list during the walk do not affect it.
        for (final String rf: owner.copyFolderPaths()) {
            File folder = new File(rf);
            if (!folder.canRead()) {
                // A failure to change permissions is ignored; the second check decides whether the
                // folder is skipped.
                try{folder.setReadable(true);}catch(Throwable t){}
                if (!folder.canRead()) {
                    LibraryImporter.log.severe("could not access folder "+rf +"! ignoring for now");
                    continue;
                }
            }
            collectFiles(folder, output);
            tl.addMessage(folder.getAbsolutePath());
        }
        // Also reached after cancel, because collectFiles just returns.
        output.finishLoading();
        LibraryImporter.log.severe("lib file listing time = "+tl.report());
    }

    private void collectFiles(File root, Collection<File> found) {
        // isInterrupted() keeps the interrupt flag set, and either this or cancel stops the
        // recursion.
        if (!cancelled && !Thread.currentThread().isInterrupted()) {
            File[] files = root.listFiles(new DirectoryOrMediaFilter(this));
            // listFiles returns null when root is not a directory or cannot be read. A configured
            // path that names a single file is therefore added if its name passes the filter.
            if (files==null) {
                if ((AbstractImporter.audioFileFilter == null) || AbstractImporter.audioFileFilter.accept(null, root.getName())) found.add(root);
            } else {
                for (File f: files) {
                    if (cancelled || Thread.currentThread().isInterrupted()) {return;}
                    if (f.isDirectory()) {collectFiles(f, found);}
                    else {found.add(f);}
                }
            }
        }
    }
}
