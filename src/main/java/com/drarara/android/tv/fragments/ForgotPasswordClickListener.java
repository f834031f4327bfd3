/*
 * Handles the send button on the forgot-password screen: an empty e-mail only shows an error,
 * while a non-empty one requests a password reset from the backend user account, hides the
 * keyboard, shows a confirmation and goes back.
 */
package com.drarara.android.tv.fragments;

import android.text.TextUtils;
import android.view.View;

import com.drarara.android.commons.OnAirActivity;
import com.drarara.android.commons.playerui.MessageHelper;
import com.drarara.android.tv.ResourceIds;

final class ForgotPasswordClickListener implements View.OnClickListener {
    final ForgotPasswordFragment fragment;

    ForgotPasswordClickListener(ForgotPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        String email = fragment.emailField.getText().toString().trim();
        // Trimming happens first, so an address of only spaces counts as empty.
        if (TextUtils.isEmpty(email)) {
            MessageHelper.showError(fragment.getActivity(), ResourceIds.error_empty_field);
        } else {
            // The hosting activity must be an OnAirActivity, or this cast fails.
            OnAirActivity activity = (OnAirActivity)fragment.getActivity();

            activity.getBackendService().getUserAccount().requestPasswordReset(email);
            MessageHelper.hideKeyboard(fragment.emailField);
            MessageHelper.showInfo(fragment.getActivity(), ResourceIds.reset_password_sent_success);
            fragment.getActivity().onBackPressed();
        }
    }
}
