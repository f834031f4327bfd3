/*
 * Callback for an asynchronous task tied to the welcome fragment: it ignores the result and tells
 * the fragment's startup activity to begin authentication, passing true.
 */
package com.drarara.android.tv.fragments;

import android.app.Activity;

import com.drarara.android.commons.playerui.AsyncCallback;

final class WelcomeTaskCallback extends AsyncCallback {
    final TVWelcomeFragment fragment;

    WelcomeTaskCallback(TVWelcomeFragment fragment, Activity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public final void handleResult(Object result) {
        this.fragment.startupActivity.startAuthentication(true);
    }
}
