/*
 * Forwards a click to the welcome fragment's secondary action, which OUYAStartupActivity also runs
 * when the D-pad left key is pressed.
 */
package com.drarara.android.tv.fragments;

import android.view.View;

final class WelcomeSecondaryClickListener implements View.OnClickListener {
    final TVWelcomeFragment fragment;

    WelcomeSecondaryClickListener(TVWelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.onSecondaryAction();
    }
}
