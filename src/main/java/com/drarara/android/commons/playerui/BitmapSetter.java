/*
 * Runnable that shows the holder's bitmap in the holder's view and invalidates it, reading both
 * fields only when it runs.
 */
package com.drarara.android.commons.playerui;

/** Update bitmap view. */
final class BitmapSetter implements Runnable {
    final ArtworkUiRunnable holder;

    /** Constructor. */
    BitmapSetter(final ArtworkUiRunnable holder) {
        this.holder = holder;
    }

    @Override public final void run() {
        holder.view.setImageBitmap(holder.bitmap);
        holder.view.invalidate();
    }
}
