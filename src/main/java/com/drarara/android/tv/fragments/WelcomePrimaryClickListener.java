/*
 * Forwards a click to the welcome fragment's primary action, which OUYAStartupActivity also runs
 * for the A button or D-pad right.
 */
package com.drarara.android.tv.fragments;

import android.view.View;

final class WelcomePrimaryClickListener implements View.OnClickListener {
    final TVWelcomeFragment fragment;

    WelcomePrimaryClickListener(TVWelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.onPrimaryAction();
    }
}
