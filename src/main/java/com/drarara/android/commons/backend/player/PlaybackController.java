package com.drarara.android.commons.backend.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.drarara.android.commons.OnAirAndroidApplication;
import com.drarara.android.commons.backend.BackendService;
import com.drarara.logging.LogFormatter;
import com.drarara.streamUtils.SyncRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controls playback of songs on the Android device by dealing with media players to play, pause, stop, etc.
 */
public class PlaybackController {
    //use INFO if you want to see detailed steps in the logic
    static final Level LOG_LEVEL = Level.INFO; // console log level of Java logger to see detailed logging
    static final Logger LOGGER = Logger.getLogger(PlaybackController.class.getName());
    /**
     * Stored so that each player can be given the volume right after start(). Every start path
     * reads it from here.
     */
    float volume = 1.0f;
    /** Player created by playNow() that has not been started yet. */
    protected MediaPlayer player;
    Context context;
    /** Player we are currently playing from. Can be null if nothing is playing. */
    MediaPlayer currentPlayer;
    boolean paused;
    String currentUrl;
    /** Player that is being prepared and is not playing yet */
    MediaPlayer pendingPlayer;
    /**
     * Counts consecutive error retries. It is reset on completion, when a chained song starts, and
     * after the tenth retry.
     */
    int retryCount;
    private OnAirAndroidApplication application;

    /**
     * Holds up to three players: player, created by playNow and not yet started; pendingPlayer,
     * which is being prepared; and currentPlayer, which is playing.
     */
    public PlaybackController(BackendService service) {
        this.context = service;
        this.application = (OnAirAndroidApplication) service.getApplication();
    }

    public final void stopPlayback() {
        // The field is cleared before the stop task runs, so it never points at the player being
        // released.
        final MediaPlayer player = this.currentPlayer;
        this.currentPlayer = null;
        if (player != null)
            runSafely(new StopPlayerTask(this, player));
    }

    /**
     * Stops the current song and prepares the given one, which starts once it is prepared
     * (and the sync point is reached, if there is a sync request).
     * @param url
     * @param request
     * @param owner
     */
    public final void queueNext(final String url, final SyncRequest request, final AndroidStreamRenderer owner) {
        // The stop, release and prepare steps run synchronously on the calling thread.
        runSafely(new PrepareNextTask(this, owner, url, request));
    }

    /**
     * Plays song at given URL as soon as the song still playing has ended.
     * @param url String used to get the URL that we need to play
     * @param utility
     */
    public final void playNow(final String url, final SyncRequest utility, final AndroidStreamRenderer owner) {
        runSafely(new PlaySongTask(this, owner, url, utility));
    }

    /**
     * Returns null when res is null, is not a well-formed URL, or the player cannot be set up. The URL object is only built to
     * validate it.
     */
    MediaPlayer createPlayer(String res) {
        MediaPlayer result = null;

        if (res != null) {
            URL url;
            boolean urlOK = true;

            try {
                url = new URL(res);
            } catch (MalformedURLException e) {
                urlOK = false;
            }

            if (urlOK) {
                result = new MediaPlayer();

                try {
                    LOGGER.log(LOG_LEVEL, "setDataSource() and setAudioStreamType() on " + result);
                    result.setDataSource(res);
                    result.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    result.setWakeMode(this.context, PowerManager.PARTIAL_WAKE_LOCK);
                } catch (Exception e) {
                    // Setup errors are logged, and the player is released and not returned.
                    LogFormatter.logSevere(LOGGER, e, "Unexpected error");
                    result.release();
                    return null;
                }

                // Set listeners ...
                result.setOnErrorListener(new PlayerErrorListener(this, res));
                result.setOnCompletionListener(new CompletionListener(this));
                result.setOnBufferingUpdateListener(new BufferingListener(this));
            }
        }
        return result;
    }

    /** Sets the volume. */
    public final void setVolume(float volume) {
        this.volume = volume;
        // With no current player only the stored value changes. It takes effect when the next
        // player starts.
        if (currentPlayer != null)
            runSafely(new VolumeSetter(this, volume));
    }

    public final void setPaused(boolean pause) {
        paused = pause;
        runSafely(new PlayPauseToggle(this));
    }

    public final void stop() {
        stopPlayback();
    }

    /** A song has ended, so the error retries start again from 0. */
    final void onPlaybackCompleted() {
        retryCount = 0;
    }

    /** Catches any errors from running the tasks */
    private static void runSafely(Runnable task) {
        // Catches Throwable, so no MediaPlayer failure reaches the caller. It is only logged.
        try {
            task.run();
        } catch (Throwable e) {
            //log any error instead of letting it escape to the caller
            LogFormatter.logSevere(LOGGER, e, "Error executing MediaPlayer command!");
        }
    }
}
