/*
 * Dismisses the dialog on click, whichever button the click reports.
 */
package com.drarara.android.commons.welcome;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener
{
    final SignUpWhyListener whyListener;

    DialogDismissListener(final SignUpWhyListener whyListener) {
        this.whyListener = whyListener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
