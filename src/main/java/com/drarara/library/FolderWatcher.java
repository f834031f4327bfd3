/*
 * Watches local folder trees on its own thread with the NIO watch service, groups change events
 * into batches, and hands the resulting file paths to the owner's listener. run first registers
 * every folder in the collection, skipping network paths, and records which watch key belongs to
 * which folder string. It then loops: it waits for one key, gathers more keys until a 2-second
 * quiet gap or 5 seconds have passed, turns each accepted event into a full path, re-arms the keys
 * and notifies. Interruption ends the loop, and the watch service is closed on every exit once it
 * has been created.
 */
package com.drarara.library;

import static com.drarara.library.LibraryFolderWatcher.log;

import com.drarara.logging.LogFormatter;
import com.drarara.util.ApiUtils;
import com.sun.nio.file.ExtendedWatchEventModifier;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

final class FolderWatcher implements Runnable {

    /**
     * Supplies the listener, which is read again for every batch, so it can be set or replaced
     * while the watcher runs.
     */
    final LibraryFolderWatcher owner;
    /**
     * Raw collection whose elements are cast to String during registration; a non-String element
     * ends the thread through the Throwable handler below.
     */
    final Collection folders;
    /**
     * Null accepts every file; otherwise it is called with a null directory and only the event's
     * relative file name.
     */
    final FilenameFilter filter;

    FolderWatcher(LibraryFolderWatcher owner, Collection folders, FilenameFilter filter) {
        this.owner = owner;
        this.folders = folders;
        this.filter = filter;
    }

    @Override
    public final void run() {
        // Maps each key to the folder string exactly as given, so that relative event names can be
        // turned back into full paths.
        final Map<WatchKey, String> watchedFolders = new HashMap<WatchKey, String>();

        WatchService watchService = null;
        try {
            try {
                watchService = FileSystems.getDefault().newWatchService();
                WatchEvent.Kind[] kinds = new WatchEvent.Kind[] {
                    StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_DELETE,
                    StandardWatchEventKinds.ENTRY_MODIFY
                };

                final StringBuilder msg = new StringBuilder();
                msg.append("now watching folders for changes: \n");
                for (Object folderObj : folders) {
                    String folder = (String) folderObj;
                    // A leading double backslash marks a network share; that folder is skipped
                    // with a warning while the others are still registered.
                    if (folder.startsWith("\\\\")) {
                        log.warning("not watching folder " + folder + ". Network drives are not supported.");
                        continue;
                    }
                    Path path = Paths.get(folder);
                    msg.append(folder).append("\n");
                    // FILE_TREE registers the whole subtree under one key, so events from
                    // subfolders arrive here with a context relative to the registered folder.
                    WatchKey watchKey = path.register(watchService, kinds, ExtendedWatchEventModifier.FILE_TREE);
                    watchedFolders.put(watchKey, folder);
                }
                log.info(msg.toString());
            } catch (IOException e) {
                log.severe("error watching folders!");
                return;
            } catch (Throwable e) {
                log.warning("unable to watch folders. Maybe Java 7 not installed? " + e.getMessage());
                return;
            }

            while(!Thread.currentThread().isInterrupted()) {
                final Collection<WatchKey> watchKeys = new ArrayList<WatchKey>();
                try {
                    final WatchKey key = watchService.take();//we just take the first occurring event
                    watchKeys.add(key);

                    // collect further events for at most 5 seconds before handling them
                    final long firstEventTime = System.currentTimeMillis();
                    // Example: events at 0 s, 1 s and 2.5 s give three keys, then a poll that sees
                    // nothing until 4.5 s returns null and ends the batch, while a steady stream
                    // of events stops at the first poll after 5 s.
                    WatchKey nextKey = watchService.poll(2, TimeUnit.SECONDS);// poll all subsequent events
                    while (nextKey != null && (System.currentTimeMillis() - firstEventTime) < 5000) {
                        watchKeys.add(nextKey);
                        nextKey = watchService.poll(2, TimeUnit.SECONDS);
                    }
                    // A key taken from the queue must be processed and reset here, because a
                    // signalled key that is never reset reports nothing more.
                    if (nextKey != null) {
                        watchKeys.add(nextKey);
                    }
                } catch (InterruptedException exc) {
                    break;
                }

                int numIgnoredChanges = 0;
                final Collection<String> allChanges = new ArrayList<String>();
                for (WatchKey key : watchKeys) {
                    if (key == null) {
                        continue;
                    }
                    List<WatchEvent<?>> watchEvents = key.pollEvents();
                    if (watchEvents == null) {
                        continue;
                    }
                    for (WatchEvent<?> event : watchEvents) {
                        // Overflow events carry a null context and end up in the ignored count.
                        final String fileName = (event.context() == null) ? null : event.context().toString();
                        if (fileName == null || (filter != null && !filter.accept(null, fileName))) {
                            numIgnoredChanges++;
                            continue;
                        }
                        final String folder = watchedFolders.get(key);
                        if (folder == null) {
                            log.severe("no folder for watchkey?");
                            continue;
                        }
                        // Example: folder "/music" with name "a.mp3" gives "/music/a.mp3", and
                        // folder "/music/" gives the same path without a doubled separator.
                        if (folder.endsWith(File.separator)) {
                            allChanges.add(folder + fileName);
                        } else {
                            allChanges.add(folder + File.separator + fileName);
                        }
                    }

                    // Reset re-arms the key for further events; false means the key is no longer
                    // valid, so only that folder stops being watched.
                    if (!key.reset()) {
                        log.info("path deleted. not watching any more");
                        key.cancel();
                    }
                }

                if (numIgnoredChanges > 0) {
                    log.info("ignoring " + numIgnoredChanges + " non relevant file changes in watched folders.");
                }
                if (!allChanges.isEmpty()) {
                    // More than two changes are logged as a count only, to keep large imports from
                    // flooding the log.
                    if (allChanges.size() > 2) {
                        log.info("Detected " + allChanges.size() + " file changes in watched folders. Importing into library...");
                    } else {
                        log.info("Files changed: " +  ApiUtils.joinStrings(allChanges, ",") +". Importing into library...");
                    }
                    // The listener runs on this watcher thread, so the next batch is not collected
                    // until it returns.
                    if (owner.listener != null) {
                        owner.listener.onFilesChanged(allChanges);
                    }
                }
            }// while Thread is not interrupted

        } catch (Throwable exc) {
            LogFormatter.logSevere(log, exc, "error while trying to watch folders " + ApiUtils.joinStrings(folders, ","));
        } finally {
            if (watchService != null) {
                try {
                    watchService.close();
                } catch (IOException exc2) {
                    LogFormatter.logSevere(log, exc2, "unable to close folder watcher service");
                }
            }
        }
    }

}
