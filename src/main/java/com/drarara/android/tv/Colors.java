/*
 * Holds one named int constant with no behavior or state.
 */
package com.drarara.android.tv;

public final class Colors {
    public static final int particles_red = 2131099648;
}
