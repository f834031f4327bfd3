/*
 * Handles the outcome of the PUT queued by QRAuthServiceConnection. Success and failure each send
 * one tracking event with the same category and action, differing only in label, and then finish
 * the activity. Failure first shows an error message.
 */
package com.drarara.android.commons;

import java.io.IOException;

import com.drarara.android.commons.playerui.MessageHelper;
import com.drarara.util.HttpCallback;

final class QRLoginCallback
extends HttpCallback {
    final QRAuthServiceConnection parent;

    QRLoginCallback(QRAuthServiceConnection qRAuthServiceConnection) {
        this.parent = qRAuthServiceConnection;
    }

    @Override
    public final void error(IOException iOException) {
        MessageHelper.showError(this.parent.activity, StringResources.remote_login_failed);
        this.trackEvent(StringResources.ga_label_fail);
        this.parent.activity.finish();
    }

    /**
     * Throws ClassCastException if the activity's Application is not an OnAirAndroidApplication.
     */
    private void trackEvent(int n) {
        ((OnAirAndroidApplication)this.parent.activity.getApplication()).trackEvent(StringResources.ga_category_backend, StringResources.ga_action_qr_code_read, n);
    }

    @Override
    public final void success(String response) {
        this.trackEvent(StringResources.ga_label_success);
        this.parent.activity.finish();
    }
}
