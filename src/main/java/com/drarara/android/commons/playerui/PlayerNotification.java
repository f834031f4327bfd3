/*
 * Keeps one status-bar notification, id 1000, in step with the current song and playback state.
 * onInit, called from the PlayerUpdater constructor, builds the remote views, the notification and
 * its launch intent; on Jelly Bean and later it also wires the play, next and close buttons to
 * service actions. updateSong fills in the text, requests the cover and posts. updateState swaps
 * the play/pause icon and posts only once the notification is shown or playback is playing. shown
 * records a successful post, and reset clears it.
 */
package com.drarara.android.commons.playerui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.drarara.android.commons.DimenIds;
import com.drarara.android.commons.DrawableIds;
import com.drarara.android.commons.LayoutIds;
import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ViewIds;
import com.drarara.android.commons.backend.player.CoverArtCache;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.SongMsg;

import java.util.logging.Logger;

/** Updates the UI of the status bar notification. */
public class PlayerNotification extends PlayerUpdater {
    /** Logger. */
    private static final Logger LOG = Logger.getLogger(PlayerNotification.class.getName());

    /** Notification manager. */
    private NotificationManager notificationManager;

    /** Notification instance. */
    private Notification notification;

    /** Remote view. */
    private RemoteViews views;

    /** Visibility state. */
    private boolean shown;

    /**
     * Constructor.
     * @param context context
     * @param backend backend
     * @param deviceId device identifier
     */
    public PlayerNotification(final Context context, final CoverArtCache backend, final long deviceId) {
        // The superclass constructor has already called onInit at this point; the fields that
        // onInit sets carry no initializers, so their values survive.
        super(context, backend, deviceId);
        this.shown = false;
    }

    @Override protected final void onInit(final Intent clickIntent) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        views = new RemoteViews(context.getPackageName(), LayoutIds.player_notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // All three buttons share request code 1000, but their intents differ by action, so
            // each one gets its own PendingIntent.
            setClickAction(views, "com.drarara.android.commons.action.TOGGLE_PLAYBACK", ViewIds.notif_widget_play_pause, 1000, StringResources.ga_label_notification);
            setClickAction(views, "com.drarara.android.commons.action.NEXT_SONG", ViewIds.notif_next_song, 1000, StringResources.ga_label_notification);
            setClickAction(views, "com.drarara.android.commons.action.CLOSE_NOTIFICATION", ViewIds.notif_close, 1000, StringResources.ga_label_notification);
        }

        notification = new Notification();
        notification.contentView = views;
        notification.icon = DrawableIds.ic_notif_logo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The ongoing flag keeps the user from swiping the notification away.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        // A click on the notification body opens the app's launch activity.
        notification.contentIntent = PendingIntent.getActivity(context, 1000, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override protected final int getAlbumSizeRes() {
        return DimenIds.notification_album_size;
    }

    /**
     * Update song.
     * @param song new song
     * @param playbackState broadcaster playback state
     */
    public final void updateSong(final SongMsg song, final PlayerStateMsg.PlaybackState playbackState) {
        if (song != null) {
            views.setTextViewText(ViewIds.notif_song_title, song.getTitle());
            views.setTextViewText(ViewIds.notif_song_artist, song.getArtist());
            // The cover loads asynchronously; when it arrives, CoverCallback calls update, which
            // posts the whole notification again. The 1000 passed here is ignored by update.
            loadCover(views, 1000, song.getImageUrl());

            // Without a state, or before Jelly Bean, the notification is posted directly.
            // Otherwise shown is forced to true so that updateState posts even when the state is
            // paused.
            if (playbackState == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                postNotification();
            } else {
                shown = true;
                updateState(playbackState);
            }
        }
    }

    /**
     * Update state.
     * @param playbackState playback state
     */
    public final void updateState(final PlayerStateMsg.PlaybackState playbackState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (views != null) {
                setPlayPauseIcon(views, playbackState);

                // When the notification is not shown and the state is not PLAYING, the new icon is
                // stored but nothing is posted, so a pause alone never brings up the notification.
                if (shown || playbackState == PlayerStateMsg.PlaybackState.PLAYING) {
                    postNotification();
                }
            }
        }
    }

    @Override protected final void update(final RemoteViews views, final int widgetId) {
        postNotification();
    }

    private void postNotification() {
        try {
            // Reusing id 1000 replaces the previous notification instead of adding another.
            notificationManager.notify(1000, notification);
            shown = true;
        } catch (RuntimeException e) {
            LOG.warning("Failed to update notification player.");
        }
    }

    /** @return notification. */
    public final Notification getNotification() {
        return notification;
    }

    /** Reset visibility. */
    public final void reset() {
        // After a reset, updateState posts again only for the PLAYING state.
        shown = false;
    }

    /** @return player notification visibility. */
    public final boolean isShown() {
        return shown;
    }
}
