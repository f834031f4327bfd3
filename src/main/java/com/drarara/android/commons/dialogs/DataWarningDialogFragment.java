/*
 * Shows a data-usage warning with an OK button and a negative button. Both listeners receive this
 * fragment and the host activity, which must be an OnAirActivity.
 */
package com.drarara.android.commons.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.drarara.android.commons.OnAirActivity;
import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ui.dialogs.HoloDialog;

/**
 * Displays a dialog warning the user about consuming data.
 */
public class DataWarningDialogFragment extends DialogFragment {

    /** TAG. */
    public static final String TAG = DataWarningDialogFragment.class.getName();

    /** Empty constructor. */
    public DataWarningDialogFragment() {
        // required
    }

    /** @return the dialog's fragment. */
    public static DataWarningDialogFragment newInstance() {
        return new DataWarningDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        final OnAirActivity activity = (OnAirActivity) getActivity();
        final HoloDialog dialog = HoloDialog.newInstance(activity, StringResources.data_warning_dlg_title, StringResources.data_warning_dlg_msg);
        dialog.setPositiveButton(StringResources.ok, new DataWarningOkListener(this, activity));
        dialog.setNegativeButton(StringResources.data_warning_dlf_neg_btn, new DataWarningCancelListener(this, activity));

        return dialog;
    }
}
