/*
 * Thread factory for the upload pool; every thread it makes is named ImageUploaderThread.
 */
package com.drarara.coverart;

import java.util.concurrent.ThreadFactory;

final class UploaderThreadFactory implements ThreadFactory {

    final CoverArtManager manager;

    UploaderThreadFactory(CoverArtManager resolveRunnable) {
        this.manager = resolveRunnable;
    }

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "ImageUploaderThread");
    }
}
