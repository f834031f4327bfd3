/*
 * Timer task that, when it fires, enqueues a prepared song and its marker on the controller's
 * player, reached through the seamless play task's trigger.
 */
package com.drarara.library;

import com.drarara.streamUtils.NextSongMarker;
import com.drarara.util.LocalDataStorage.User_Data.MediaIndexEntry;

import java.util.TimerTask;

final class DelayedPlayTask extends TimerTask {
    final SeamlessPlayTask parent;
    final MediaIndexEntry nextSong;
    final NextSongMarker nsm;

    DelayedPlayTask(SeamlessPlayTask parent, MediaIndexEntry nextSong, NextSongMarker nsm) {
        this.parent = parent;
        this.nextSong = nextSong;
        this.nsm = nsm;
    }

    public final void run() {parent.trigger.owner.getPlayer().enqueue(nextSong, nsm);}
}
