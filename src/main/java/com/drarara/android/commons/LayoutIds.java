/*
 * Copies layout resource ids from R into public constants; ResourcesTest inflates every one of
 * them and checks that each holds the views its screen looks up, with their types.
 */
package com.drarara.android.commons;

/**
 * Static layout id fields collected from R.
 */
public final class LayoutIds {
    public static final int startup_screen = R.layout.startup_screen;
    /**
     * ResourcesTest only inflates this layout, because no views are listed for it.
     */
    public static final int splash_screen = R.layout.splash_screen;
    public static final int welcome_screen = R.layout.welcome_screen;
    public static final int welcome_screen_page = R.layout.welcome_screen_page;
    public static final int login_sign_up_dialog = R.layout.login_sign_up_dialog;
    public static final int forgot_password_dialog = R.layout.forgot_password_dialog;
    public static final int dialog_layout = R.layout.dialog_layout;
    public static final int player_notification = R.layout.player_notification;
    public static final int widget_player_home_screen = R.layout.widget_player_home_screen;
}
