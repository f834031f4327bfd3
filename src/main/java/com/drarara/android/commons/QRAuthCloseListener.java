/*
 * Dialog click handler that dismisses the dialog and then finishes the owning QRAuthActivity,
 * ignoring the button index it is passed.
 */
package com.drarara.android.commons;

import android.content.DialogInterface;

final class QRAuthCloseListener
implements DialogInterface.OnClickListener {
    final QRAuthActivity activity;

    QRAuthCloseListener(QRAuthActivity qRAuthActivity) {
        this.activity = qRAuthActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
