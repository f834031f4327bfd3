package com.drarara.library;

import java.util.Collection;

/**
 * Any class implementing this interface is notified when local folders
 * monitored by the parent class are detected to have files changed in them.
 *
 */
public interface FolderChangeListener {

    /**
     * Receives one non-empty batch of changed file paths on the watcher thread.
     */
    void onFilesChanged(final Collection<String> changedFiles);

}
