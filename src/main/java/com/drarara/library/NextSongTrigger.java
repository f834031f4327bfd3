/*
 * Starts the next song shortly before the current one ends. schedule sets the remaining length.
 * scheduleNext replaces the timer with a fresh one and schedules a SeamlessPlayTask at the length
 * minus a lead. pause and resume stop and restart that countdown. reset also signals exit to the
 * gate listener, and scheduleNext signals enter right after it.
 */
package com.drarara.library;

import com.drarara.fileplayer.FileMediaPlayer;
import com.drarara.util.LocalDataStorage.User_Data.MediaIndexEntry;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

final class NextSongTrigger {
    final MediaProviderController owner;
    Timer timer;
    List<Long> upcomingSongIds;
    /**
     * Wall-clock time at which the current countdown began; pause uses it.
     */
    private long startedAtMs;
    private long songLengthMs;
    /**
     * Lead set by the last scheduleNext: 1500 ms with no queued songs, otherwise 3000 ms, and 0
     * before the first call.
     */
    private int earlyMs;
    String songFormat;

    NextSongTrigger(MediaProviderController parent) {
        this.owner = parent;
        this.timer = new Timer("NextSongTrigger_Timer");
    }

    public final void reset() {
        if (timer != null) {timer.cancel();}
        timer = new Timer("NextSongTrigger_Timer");
        if (owner.librarySettings != null) {owner.librarySettings.onExit();}
    }

    public final void schedule(MediaIndexEntry curSong, List<Long> nextSongIds) {
        songFormat = FileMediaPlayer.getFileExtension(curSong.locationIdentifier);
        this.upcomingSongIds = nextSongIds;
        if (curSong.lengthInMs > 0) songLengthMs = curSong.lengthInMs;
        else songLengthMs = ((curSong.fileSize-curSong.skippableBytes)*1000)/curSong.bytesPerSecond;
        MediaProviderController.log.info("Now providing song " + curSong.toJson() + ". songLength = " + songLengthMs);
        // Adds back the lead from the previous scheduling before scheduleNext subtracts the new
        // one.
        songLengthMs += earlyMs;
        scheduleNext();
    }

    private void scheduleNext() {
        reset();
        if (owner.librarySettings != null) {owner.librarySettings.onEnter();}
        earlyMs = ((upcomingSongIds == null) || upcomingSongIds.isEmpty()) ? 1500 : 3000;
        long delay = songLengthMs - earlyMs;
        MediaProviderController.log.info("Starting next song in "+ delay + " ms. songLength="+songLengthMs+", early="+earlyMs);
        startedAtMs = System.currentTimeMillis();
        TimerTask tt = new SeamlessPlayTask(this);
        // A non-positive delay runs the task at once on the caller's thread.
        if (delay <= 0) {tt.run();}
        else {timer.schedule(tt, delay);}
    }

    /**
     * Subtracts the elapsed time; scheduleNext then subtracts the lead again. For
     * 250,000 ms with a 3000 ms lead, pausing after 100,000 ms leaves 150,000, and resuming
     * schedules 147,000 ms.
     */
    public final void pause() {
        reset();
        songLengthMs -= (System.currentTimeMillis()-startedAtMs);
    }

    public final void resume() {scheduleNext();}
}
