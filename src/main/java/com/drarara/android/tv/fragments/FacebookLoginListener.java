/*
 * Asks the startup activity to begin a Facebook login when its view is clicked.
 */
package com.drarara.android.tv.fragments;

import android.view.View;

import com.drarara.ResultCallback;
import com.drarara.android.commons.AbsStartupActivity;

final class FacebookLoginListener implements View.OnClickListener {
    final LoginFragment fragment;
    final AbsStartupActivity activity;

    FacebookLoginListener(LoginFragment fragment, AbsStartupActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The cast fixes the parameter type for the null argument, so no result callback is given.
        activity.logInWithFacebook((ResultCallback) null);
    }
}
