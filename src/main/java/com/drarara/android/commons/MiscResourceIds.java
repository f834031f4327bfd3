/*
 * Holds two resource ids; app_tracker is assigned in the static block, so unlike
 * player_appwidget_info it is not a compile-time constant and is read from this class at run time.
 */
package com.drarara.android.commons;

public final class MiscResourceIds {
    public static final int app_tracker;
    public static final int player_appwidget_info = 2131034113;

    static
    {
        app_tracker = 2131034112;
    }
}
