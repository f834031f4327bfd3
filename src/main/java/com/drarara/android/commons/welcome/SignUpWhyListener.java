/*
 * On click, shows a dialog explaining why to sign up, built from the adapter's context, with an OK
 * button that dismisses it.
 */
package com.drarara.android.commons.welcome;

import android.view.View;

import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ui.dialogs.HoloDialog;

final class SignUpWhyListener implements View.OnClickListener
{
    final WelcomePagerAdapter adapter;

    SignUpWhyListener(final WelcomePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final View view) {
        // A new dialog is built on every click, so each tap shows its own instance.
        final HoloDialog dialog = HoloDialog.newInstance(this.adapter.context, StringResources.sign_up_why, StringResources.dlg_sign_up_why_msg);
        dialog.setPositiveButton(StringResources.ok, new DialogDismissListener(this));
        dialog.show();
    }
}
