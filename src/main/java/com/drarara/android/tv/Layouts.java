/*
 * Copies the TV layout ids from R into constants; TVWelcomeFragment inflates tv_welcome_screen,
 * and ResourcesTest inflates all five and checks their views.
 */
package com.drarara.android.tv;

import com.drarara.android.commons.R;

/**
 * Layout ids of the TV screens, copied from R.
 */
public final class Layouts {
    public static final int tv_player = R.layout.tv_player;
    public static final int tv_next_song = R.layout.tv_next_song;
    public static final int tv_welcome_screen = R.layout.tv_welcome_screen;
    public static final int login_sign_up_screen = R.layout.login_sign_up_screen;
    public static final int forgot_password_screen = R.layout.forgot_password_screen;
}
