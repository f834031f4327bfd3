/*
 * Builds a titled log-out HoloDialog with no buttons that cannot be closed by back or by an
 * outside touch, leaving dismissal to the code that shows it.
 */
package com.drarara.android.commons.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ui.dialogs.HoloDialog;

/** Log out dialog. */
@Deprecated
public class LoginOutDialogFragment extends DialogFragment {

    /** TAG. */
    public static final String TAG = LoginOutDialogFragment.class.getName();

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final HoloDialog dialog = HoloDialog.newInstance(getActivity());
        dialog.setTitle(StringResources.dlg_logout_title);
        dialog.setMessage(StringResources.login_out_dlg_msg);
        // Both cancel paths are disabled on the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
