package com.drarara.android.commons;

/**
 * Static animation id fields collected from R, used for fragment transitions.
 */
public final class Animations {
    public static final int slide_in_left = R.anim.slide_in_left;
    public static final int slide_in_right = R.anim.slide_in_right;
    public static final int slide_out_left = R.anim.slide_out_left;
    public static final int slide_out_right = R.anim.slide_out_right;
}
