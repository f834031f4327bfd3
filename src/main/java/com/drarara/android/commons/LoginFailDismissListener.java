/*
 * Click handler for the failed remote-login dialog: it dismisses the dialog, then finishes the
 * activity held by the owning QRAuthServiceConnection, ignoring the button index.
 */
package com.drarara.android.commons;

import android.content.DialogInterface;

final class LoginFailDismissListener
implements DialogInterface.OnClickListener {
    final QRAuthServiceConnection parent;

    LoginFailDismissListener(QRAuthServiceConnection qRAuthServiceConnection) {
        this.parent = qRAuthServiceConnection;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
        this.parent.activity.finish();
    }
}
