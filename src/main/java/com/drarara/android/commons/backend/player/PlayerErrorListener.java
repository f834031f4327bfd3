/*
 * Handles a MediaPlayer error by releasing the player and clearing it from the controller if it is
 * the current one, then either reporting a server-died failure or retrying. Retries are counted in
 * the controller's retryCount. A message is shown on the first failure, and each retry is
 * scheduled one second later on a new Timer. After 10 retries a final message is shown and the
 * count resets to 0.
 */
package com.drarara.android.commons.backend.player;

import android.media.MediaPlayer;

import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.playerui.MessageHelper;

import java.util.Timer;

/**
 * Error handler on Media Player object
 */
final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    final PlaybackController owner;
    final String url;

    PlayerErrorListener(PlaybackController owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        PlaybackController.LOGGER.severe("release() on " + mp + " due to error!");
        mp.release();

        if (mp == owner.currentPlayer)
            owner.currentPlayer = null;

        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            PlaybackController.LOGGER.severe("Could not connect to " + url + " (server died)");

            com.crashlytics.android.Crashlytics.logException(new Exception("Failed to connect to url to play music (server died)."));
        } else {
            if (owner.retryCount == 0) {
                MessageHelper.showMessage(owner.context, StringResources.song_play_failed);
            }

            // The check runs before the increment, so retries are scheduled while the count is 0
            // through 9. At most 10 run before the count reaches 10 and the give-up branch resets
            // it.
            if (owner.retryCount < 10) {
                PlaybackController.LOGGER.warning("Android media player error, retrying connection to " + owner.currentUrl);
                owner.retryCount++;
                Timer timer = new Timer("Timer_retryPlayInASecond");
                timer.schedule(new RetryTimerTask(this, timer), 1000);
            } else {
                MessageHelper.showMessage(owner.context, StringResources.song_play_failed_10_times);
                String error = "Android MediaPlayer error! " + owner.retryCount + " retries did not help!  what=" + what;
                PlaybackController.LOGGER.severe(error + ". Retrying connection to " + owner.currentUrl);
                com.crashlytics.android.Crashlytics.logException(new Exception(error));

                owner.retryCount = 0;
            }
        }
        return false;
    }
}
