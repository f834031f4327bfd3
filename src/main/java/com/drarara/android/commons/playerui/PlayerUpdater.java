/*
 * Base class for the notification and home-screen widget player views. The constructor stores the
 * application context, computes the cover size from the subclass's dimension resource and builds
 * the launch intent, then calls onInit. Subclass hooks therefore run before the subclass
 * constructor body. setClickAction makes service PendingIntents that carry the device id and
 * executor, and loadCover fetches art through the cache and routes it via CoverCallback to the
 * subclass's update.
 */
package com.drarara.android.commons.playerui;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.drarara.android.commons.DrawableIds;
import com.drarara.android.commons.ViewIds;
import com.drarara.android.commons.backend.BackendService;
import com.drarara.android.commons.backend.player.CoverArtCache;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;

import java.util.logging.Logger;

/** Updaters base. */
public abstract class PlayerUpdater {
    /** Logger. */
    static final Logger LOG = Logger.getLogger(PlayerUpdater.class.getName());

    /** Device identifier. */
    protected long deviceId;

    /** Application context. */
    protected Context context;

    /** Service name. */
    protected ComponentName serviceName;

    /** Cover art cache. */
    protected CoverArtCache backend;

    /** Cover art size in pixels. */
    protected int coverSize;

    /**
     * Constructor.
     * @param theContext context
     * @param theBackend backend
     * @param deviceIdToSet device identifier
     */
    public PlayerUpdater(final Context theContext, final CoverArtCache theBackend, final long deviceIdToSet) {
        this.backend = theBackend;
        // Holds the application context so no activity is kept alive by this object.
        this.context = theContext.getApplicationContext();
        this.deviceId = deviceIdToSet;
        this.serviceName = new ComponentName(context, BackendService.class);
        // getAlbumSizeRes runs before any subclass field is set, so it must return a constant.
        this.coverSize = context.getResources().getDimensionPixelSize(getAlbumSizeRes());

        // on click behavior
        final Intent clickIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The intent may be null when the package has no launch activity; onInit receives it as
        // is.
        onInit(clickIntent);
    }

    protected abstract void onInit(final Intent clickIntent);

    protected abstract int getAlbumSizeRes();

    protected abstract void update(final RemoteViews rViews, final int widgetId);

    protected final void setClickAction(final RemoteViews rViews, final String action, final int id, final int reqCode, final int executor) {
        final Intent intent = new Intent(action);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("action_executor", executor);
        intent.setComponent(serviceName);

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and
        // equal intent and creates a new one, so extras refresh on every call.
        rViews.setOnClickPendingIntent(id, PendingIntent.getService(context, reqCode, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    protected static void setPlayPauseIcon(final RemoteViews rViews, final PlaybackState state) {
        int iconId;
        // Any other state, including null, shows the play icon.
        if (state == PlaybackState.PLAYING) {
            iconId = DrawableIds.ic_notif_pause;
        } else {
            iconId = DrawableIds.ic_notif_play;
        }
        rViews.setImageViewResource(ViewIds.notif_widget_play_pause, iconId);
    }

    protected final void loadCover(final RemoteViews rViews, final int widgetId, final String coverUrl) {
        // The widget id and views travel through CoverCallback, so the result reaches update for
        // the same target.
        backend.getCoverArt(coverUrl, coverSize, new CoverCallback(this, rViews, widgetId));
    }
}
