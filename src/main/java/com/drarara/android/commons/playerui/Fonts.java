package com.drarara.android.commons.playerui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/** Fonts manager. */
public final class Fonts {
    /** Typeface. */
    protected static Typeface typeface;

    /**
     * Set the regular version of helvetica as the font for the text view.
     * @param ctx context
     * @param tv  text view
     */
    public static void applyRegular(final Context ctx, final TextView tv) {
        applyStyle(ctx, tv, Typeface.NORMAL);
    }

    /**
     * Set the bold version of helvetica as the font for the text view.
     * @param ctx context
     * @param tv  text view
     */
    public static void applyBold(final Context ctx, final TextView tv) {
        applyStyle(ctx, tv, Typeface.BOLD);
    }

    private static void applyStyle(final Context ctx, final TextView tv, final int style) {
        // Loaded from assets on first use, then reused by every later call in the process.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/helveticaneue.ttf");
        }
        // One face serves both styles; setTypeface derives bold from it when the file has no bold
        // variant.
        tv.setTypeface(typeface, style);
    }
}
