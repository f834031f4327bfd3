/*
 * Drives the home-screen widgets from a stored song text, cover URL and playback state. storeSong
 * updates that state, skipping null arguments. pushWidget builds fresh remote views for one widget
 * id from the state, wires the body click and the buttons, requests the cover and sends the views
 * through AppWidgetManager. updateSong pushes to every placed widget, updateWidget to a single
 * one.
 */
package com.drarara.android.commons.playerui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.RemoteViews;

import com.drarara.android.commons.LayoutIds;
import com.drarara.android.commons.DimenIds;
import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ViewIds;
import com.drarara.android.commons.backend.player.CoverArtCache;
import com.drarara.android.commons.receivers.PlayerWidgetProvider;
import com.drarara.messaging.model.PlayerStateMsg;
import com.drarara.messaging.model.SongMsg;

/** Updates the UI of the app widget. */
public final class PlayerWidget extends PlayerUpdater {
    /** Widget manager. */
    private AppWidgetManager widgetManager;

    /** Widget component. */
    private ComponentName widgetComponent;

    /** Song information. */
    private String songInfo;

    /** Cover URL. */
    private String coverUrl;

    /** Playback state. */
    private PlayerStateMsg.PlaybackState playbackState;

    /** on click behavior. */
    private Intent clickIntent;

    /**
     * Constructor.
     * @param context context
     * @param backend backend
     * @param deviceId device identifier
     */
    public PlayerWidget(final Context context, final CoverArtCache backend, final long deviceId) {
        // onInit runs inside this super call, before the rest of this constructor; the fields it
        // sets have no initializers, so they keep its values.
        super(context, backend, deviceId);
    }

    @Override protected final void onInit(final Intent theClickIntent) {
        this.clickIntent = theClickIntent;
        widgetManager = AppWidgetManager.getInstance(context);
        widgetComponent = new ComponentName(context, PlayerWidgetProvider.class);
        // These defaults are shown until the first song arrives.
        songInfo = "No song playing";
        playbackState = PlayerStateMsg.PlaybackState.PAUSED;
    }

    @Override protected final int getAlbumSizeRes() {
        return DimenIds.player_widget_album_size;
    }

    /**
     * Update song.
     * @param song new song
     * @param playerState broadcaster playback state
     */
    public final void updateSong(final SongMsg song, final PlayerStateMsg.PlaybackState playerState) {
        storeSong(song, playerState);

        // With no widgets placed, nothing is pushed, but the song is still stored for later
        // pushes.
        for (final int widgetId : widgetManager.getAppWidgetIds(widgetComponent)) {
            pushWidget(widgetId);
        }
    }

    /**
     * Update song.
     * @param widgetId widget identifier
     * @param song new song
     * @param playerState broadcaster playback state
     */
    public final void updateWidget(final int widgetId, final SongMsg song, final PlayerStateMsg.PlaybackState playerState) {
        storeSong(song, playerState);
        pushWidget(widgetId);
    }

    private void storeSong(final SongMsg song, final PlayerStateMsg.PlaybackState state) {
        if (song != null) {
            // Example: title "A" and artist "B" give "<b>A</b> - B", which Html.fromHtml renders
            // with a bold title.
            songInfo = "<b>" + song.getTitle() + "</b> - " + song.getArtist();
            // Overwritten even when the song's image URL is null.
            coverUrl = song.getImageUrl();
        }
        // A null state keeps the previous one.
        if (state != null) {
            this.playbackState = state;
        }
    }

    private void pushWidget(final int widgetId) {
        // New views are built on every push, so each update carries the widget's full state.
        final RemoteViews rViews = new RemoteViews(context.getPackageName(), LayoutIds.widget_player_home_screen);

        // click on body: open app
        rViews.setOnClickPendingIntent(ViewIds.player_widget_layout, PendingIntent.getActivity(context, 0, clickIntent, 0));

        // song description
        rViews.setTextViewText(ViewIds.widget_song_info, Html.fromHtml(songInfo));

        // play/pause button
        setPlayPauseIcon(rViews, playbackState);

        // other buttons
        setClickAction(rViews, "com.drarara.android.commons.action.PREV_SONG", ViewIds.widget_prev_song, widgetId, StringResources.ga_label_widget);
        // Using the widget id as the request code gives each widget its own PendingIntents.
        setClickAction(rViews, "com.drarara.android.commons.action.TOGGLE_PLAYBACK", ViewIds.notif_widget_play_pause, widgetId, StringResources.ga_label_widget);
        setClickAction(rViews, "com.drarara.android.commons.action.NEXT_SONG", ViewIds.widget_next_song, widgetId, StringResources.ga_label_widget);

        // album cover
        loadCover(rViews, widgetId, coverUrl);

        // The widget first appears without the new cover, and the cover fills in when it loads.
        update(rViews, widgetId);
    }

    @Override protected final void update(final RemoteViews views, final int widgetId) {
        widgetManager.updateAppWidget(widgetId, views);
    }
}
