/*
 * Copies drawable resource ids from R into public constants so other code can use them through one
 * class; ResourcesTest loads every one of them with getDrawable to prove the drawables exist.
 */
package com.drarara.android.commons;

/**
 * Static drawable id fields collected from R.
 */
public final class DrawableIds {
    public static final int welcome_screen_bg_01 = R.drawable.welcome_screen_bg_01;
    public static final int welcome_screen_bg_02 = R.drawable.welcome_screen_bg_02;
    public static final int welcome_screen_bg_03 = R.drawable.welcome_screen_bg_03;

    // Notification
    public static final int ic_notif_play = R.drawable.ic_notif_play;
    public static final int ic_notif_pause = R.drawable.ic_notif_pause;
    public static final int ic_notif_logo = R.drawable.ic_notif_logo;

    public static final int list_selector = R.drawable.list_selector;
}
