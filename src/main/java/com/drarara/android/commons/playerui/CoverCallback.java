/*
 * Receives the cover art result for one set of remote views and one widget id. A non-null Bitmap
 * is placed into the cover image and the owning updater pushes the views again; a null result
 * leaves the views untouched.
 */
package com.drarara.android.commons.playerui;

import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.drarara.ResultCallback;
import com.drarara.android.commons.ViewIds;
import com.drarara.logging.LogFormatter;

final class CoverCallback extends ResultCallback {
    final RemoteViews views;
    final int widgetId;
    final PlayerUpdater owner;

    /** Constructor. */
    CoverCallback(final PlayerUpdater owner, final RemoteViews rViews, final int widgetId) {
        this.owner = owner;
        this.views = rViews;
        this.widgetId = widgetId;
    }

    @Override public final void handleResult(final Object obj) {
        final Bitmap bmp = (Bitmap) obj;
        if (bmp != null) {
            try {
                // update views
                views.setImageViewBitmap(ViewIds.notif_widget_cover, bmp);

                // update
                owner.update(views, widgetId);
            } catch (Throwable t) {
                // Any Throwable raised while pushing the views is logged with the updater's logger
                // and goes no further.
                LogFormatter.logSevere(PlayerUpdater.LOG, t, "Unable to update notification or widget...");
            }
        }
    }
}
