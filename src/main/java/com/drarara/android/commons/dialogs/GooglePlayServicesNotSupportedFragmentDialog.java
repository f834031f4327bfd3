/*
 * Tells the user that Google Play services is not supported on this device, offering only a close
 * button whose listener receives this fragment and the activity. The fragment is marked
 * non-cancelable, so back presses and touches outside do not close it.
 */
package com.drarara.android.commons.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ui.dialogs.HoloDialog;

/**
 * Displayed when google play services is not supported on the device.
 */
public class GooglePlayServicesNotSupportedFragmentDialog extends DialogFragment {

    /** TAG. */
    public static final String TAG = GooglePlayServicesNotSupportedFragmentDialog.class.getName();

    /** Empty constructor. */
    public GooglePlayServicesNotSupportedFragmentDialog() {
        // required
    }

    /** @return the dialog's fragment. */
    public static GooglePlayServicesNotSupportedFragmentDialog newInstance() {
        return new GooglePlayServicesNotSupportedFragmentDialog();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final HoloDialog dialog = HoloDialog.newInstance(activity, StringResources.dlg_play_services_not_supported_title,
                StringResources.dlg_play_services_not_supported_msg);

        dialog.setNegativeButton(StringResources.close, new PlayServicesCloseListener(this, activity));

        // Set on the fragment rather than on the dialog; DialogFragment applies it to the dialog
        // after this method returns.
        setCancelable(false);

        return dialog;
    }
}
