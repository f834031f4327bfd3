/*
 * Asks the startup activity to start a Google login, with a null argument, when its view is
 * clicked.
 */
package com.drarara.android.tv.fragments;

import android.view.View;

import com.drarara.android.commons.AbsStartupActivity;

final class GoogleLoginListener implements View.OnClickListener {
    final LoginFragment fragment;
    final AbsStartupActivity activity;

    GoogleLoginListener(LoginFragment fragment, AbsStartupActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.logInWithGoogle(null);
    }
}
