/*
 * Specializes the TV startup activity for OUYA: fragmentHelper returns OUYAPlayerActivity's class,
 * and controller keys on the welcome screen are mapped onto the welcome fragment's actions.
 */
package com.drarara.android.tv.ouya;

import android.view.KeyEvent;

import com.drarara.android.tv.TVStartupActivity;
import com.drarara.android.tv.fragments.TVWelcomeFragment;

/**
 * Specialized implementation of the startup activity for the OUYA platform
 */
public class OUYAStartupActivity extends TVStartupActivity {
    @Override
    protected final Class fragmentHelper() {
        return OUYAPlayerActivity.class;
    }

    @Override
    protected final boolean handleKeyCode(int keyCode, TVWelcomeFragment fragment) {
        // A and D-pad right both run the primary action and D-pad left the secondary one; any
        // other key returns false, reporting it as not handled.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                fragment.onPrimaryAction();
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                fragment.onSecondaryAction();
                break;

            default:
                handled = false;
        }
        return handled;
    }
}
