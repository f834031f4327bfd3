/*
 * Fires at the end of a song countdown. With queued IDs, it takes the first one, enqueues it on
 * the player and reschedules the trigger for it. If that song's file extension differs from the
 * current format, it reschedules first and enqueues 3000 ms later with a user-triggered marker.
 * With no queue, it posts a skip-next request to the server.
 */
package com.drarara.library;

import com.drarara.RequestBuilder;
import com.drarara.fileplayer.FileMediaPlayer;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.util.ApiUtils;
import com.drarara.util.LocalDataStorage.User_Data.MediaIndexEntry;

import java.io.IOException;
import java.util.TimerTask;

final class SeamlessPlayTask extends TimerTask {
    final NextSongTrigger trigger;

    SeamlessPlayTask(NextSongTrigger parent) {
        this.trigger = parent;
    }

    public final void run() {
        if ((trigger.upcomingSongIds != null) && (!trigger.upcomingSongIds.isEmpty())) {
            MediaProviderController.log.info("Song ended. Starting next one (seamless play)");
            // Removes the ID from the trigger's list, and that list is then passed back in, so
            // each firing consumes one ID.
            Long nextSongId = trigger.upcomingSongIds.remove(0);
            MediaIndexEntry nextSong = trigger.owner.streamer.getEntry(nextSongId);
            NextSongMarker nsm = new NextSongMarker();
            // Server configs apply only to the song that playSong started.
            nsm.shConfigs = null;
            nsm.songId(nextSongId);
            nsm.bytesPerSecond(nextSong.bytesPerSecond);
            nsm.totalBytes(nextSong.fileSize);
            if (!FileMediaPlayer.getFileExtension(nextSong.locationIdentifier).equals(trigger.songFormat)) {
                MediaProviderController.log.warning("Cannot seamless play different file formats!");
                nsm.userTriggered();
                cancel();
                trigger.owner.nextSongTrigger.schedule(nextSong, trigger.upcomingSongIds);
                // trigger.timer is read after the rescheduling, so the delayed play goes on
                // whichever timer is current at that point.
                trigger.timer.schedule(new DelayedPlayTask(this, nextSong, nsm), 3000);
            } else {
                trigger.owner.getPlayer().enqueue(nextSong, nsm);
                trigger.owner.nextSongTrigger.schedule(nextSong, trigger.upcomingSongIds);
            }
        } else {
            MediaProviderController.log.info("Song ended. Starting next one... (emulating skip_next() click)");
            // Posts with an empty body. An IOException is logged and nothing is retried.
            try {ApiUtils.httpPost(RequestBuilder.skipNextRequest(true, null), "");}
            catch (IOException ex) {MediaProviderController.log.severe("Unable to play next song after old song ended! " + ex.getMessage());}
        }
    }
}
