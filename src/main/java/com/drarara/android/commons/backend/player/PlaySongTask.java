package com.drarara.android.commons.backend.player;

import android.media.MediaPlayer;

import com.drarara.streamUtils.SyncRequest;

/** Task that plays a song once it is prepared and the song still playing, if any, has ended. */
final class PlaySongTask implements Runnable {
    final PlaybackController owner;
    final AndroidStreamRenderer renderer;
    final String url;
    final SyncRequest request;

    PlaySongTask(PlaybackController owner, AndroidStreamRenderer renderer, String url, SyncRequest request) {
        this.owner = owner;
        this.renderer = renderer;
        this.url = url;
        this.request = request;
    }

    @Override
    public void run() {
        //cancelling any backlogged sync waiters
        if (renderer != null)
            renderer.cancelSynWaiters();

        //cleaning up any pending players and releasing buffers
        if (owner.pendingPlayer != null)
            owner.pendingPlayer.release();
        // The released players stay in their fields until they are overwritten below.
        if (owner.player != null)
            owner.player.release();

        //creating new media player
        MediaPlayer player = owner.createPlayer(url);
        // The new player fills both pendingPlayer and player. pendingPlayer is cleared on prepare,
        // and player is cleared once the player starts.
        owner.pendingPlayer = player;

        //starting player once song is buffered
        owner.player = player;
        Runnable startAfterPrepare = new StartAfterPrepareTask(this, player);
        PlayerCallbacks playbackController = new ChainedCompletionListener(this, startAfterPrepare);
        // The same listener is the new player's prepared listener and, further down, the old
        // player's completion listener.
        player.setOnPreparedListener(playbackController);

        //notifying when song playing on the device ends
        boolean isPlaying = false;
        if (owner.currentPlayer != null) {
            try {
                PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL, "isPlaying() on " + owner.currentPlayer);
                isPlaying = owner.currentPlayer.isPlaying();
            } catch (IllegalStateException e) {
                //may have ended up calling isPlaying() on an IDLE media player
            }
        }
        if (isPlaying) {
            PlaybackController.LOGGER.info("song is still playing. Waiting for end before starting new one.");
            // This replaces the controller's CompletionListener on the old player. The chained
            // listener resets retryCount instead.
            owner.currentPlayer.setOnCompletionListener(playbackController);
        } else {
            PlaybackController.LOGGER.info("Playing next song right away (no song playing)");
            // Completion is signalled at once, possibly with a null player. The old player is
            // released there but stays in currentPlayer until the new one starts.
            playbackController.onCompletion(owner.currentPlayer);
        }

        //preparing song for playback
        PlaybackController.LOGGER.log(PlaybackController.LOG_LEVEL, "prepareAsync() on " + player);
        owner.currentUrl = url;
        // Prepare is started last, after both listeners are registered.
        player.prepareAsync();
    }

}
