/*
 * Opens the forgot-password screen through the startup activity, passing the text now typed in the
 * login e-mail field so that screen starts prefilled.
 */
package com.drarara.android.tv.fragments;

import android.view.View;

import com.drarara.android.commons.AbsStartupActivity;

final class ForgotPasswordLinkListener implements View.OnClickListener {
    final LoginFragment fragment;
    final AbsStartupActivity activity;

    ForgotPasswordLinkListener(LoginFragment fragment, AbsStartupActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The e-mail text is passed untrimmed, and the fragment's TAG is used to register it.
        activity.showFragment(ForgotPasswordFragment.newInstance(fragment.emailField.getText().toString()),
                ForgotPasswordFragment.TAG);
    }
}
