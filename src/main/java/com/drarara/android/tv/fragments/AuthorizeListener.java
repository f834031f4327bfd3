/*
 * Starts an e-mail login on the startup activity, using the text in the login fragment's e-mail
 * and password fields, when its view is clicked.
 */
package com.drarara.android.tv.fragments;

import android.view.View;

import com.drarara.android.commons.AbsStartupActivity;

final class AuthorizeListener implements View.OnClickListener {
    final LoginFragment fragment;
    final AbsStartupActivity activity;

    AuthorizeListener(LoginFragment fragment, AbsStartupActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // A field that is still null passes null instead of text, and typed values are trimmed of
        // surrounding whitespace; the third argument is always null.
        activity.logInWithEmail(fragment.emailField != null ? fragment.emailField.getText().toString().trim() : null,
                fragment.passwordField != null ? fragment.passwordField.getText().toString().trim() : null,
                null);
    }
}
