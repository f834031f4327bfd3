/*
 * Passed to waitForSync; once the sync wait ends it resumes WMP playback.
 */
package com.drarara.streamingClient.wmp;

final class ResumeTask implements Runnable {
    final WmpRenderer renderer;

    ResumeTask(WmpRenderer r) {
        renderer = r;
    }

    @Override
    public final void run() {
        WmpRenderer.jniResume();
    }
}
