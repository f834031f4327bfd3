/*
 * Forwards new-song and playback-state events to the service's notification, widget and
 * audio-focus controllers. The service is held only weakly, so each callback first resolves it and
 * returns early once it has been collected.
 */
package com.drarara.android.commons.backend;

import com.drarara.android.commons.playerui.PlayerNotification;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;
import com.drarara.messaging.model.SongMsg;
import com.drarara.player.state.PlayerEventAdapter;

import java.lang.ref.WeakReference;

/**
 * Passes playback events on to the notification, widget and analytics of the service.
 */
final class PlaybackEventListener extends PlayerEventAdapter {

    /**
     * The weak reference keeps this listener from holding the service alive. get() returns null
     * after the service is collected.
     */
    private WeakReference<BackendService> serviceRef;

    public PlaybackEventListener(BackendService service) {
        serviceRef = new WeakReference<BackendService>(service);
    }

    @Override
    public final void onNewSong(SongMsg song, Integer position) {

        BackendService service = serviceRef.get();
        if (service == null) {
            return;
        }

        BackendService.logger.info("New song playing: " + song);

        // The state is read from the player controller because this event carries only the song
        // and its position.
        PlaybackState currentState = service.getPlayerController().getPlayerState().getPlaybackState();

        // update interface
        PlayerNotification uiMgr = service.getNotificationController();
        // A hidden notification is left untouched while the service is not running.
        if (service.isRunning() || uiMgr.isShown()) {
            uiMgr.updateSong(song, null);
            uiMgr.updateState(currentState);
        }

        service.getWidgetNotifier().updateSong(song, currentState);

        // Audio focus hears about a new song only when the player is already PLAYING.
        if (currentState == PlaybackState.PLAYING) {
            service.getAudioFocusController().updatePlaybackState(song, currentState);
        }
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackState playbackState, Boolean isSeek) {

        BackendService service = serviceRef.get();
        // A null state is dropped before any controller sees it.
        if (service == null || playbackState == null) {
            return;
        }

        BackendService.logger.info("Playback state changed to " + playbackState);

        // update interface
        service.getNotificationController().updateState(playbackState);

        service.getWidgetNotifier().updateSong(null, playbackState);

        service.getAudioFocusController()
                .updatePlaybackState(service.getPlayerController().getPlayerState().currentlyPlayingSong, playbackState);
    }
}
