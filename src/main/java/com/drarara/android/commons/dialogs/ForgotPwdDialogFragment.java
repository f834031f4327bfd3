/*
 * Dialog for requesting a password reset. newInstance stores the email in the arguments, onCreate
 * reads it back, and onCreateView pre-fills the field and binds the send button. onActivityCreated
 * attaches the watcher, evaluates the button once against the pre-filled email and installs
 * ForgotSendListener. Dismissing the dialog while it is resumed opens the login dialog with the
 * email as currently typed.
 */
package com.drarara.android.commons.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.drarara.android.commons.DimenIds;
import com.drarara.android.commons.LayoutIds;
import com.drarara.android.commons.StyleIds;
import com.drarara.android.commons.ViewIds;

/**
 * Default forgot password dialog.
 */
public class ForgotPwdDialogFragment extends EditTextWatcherDialogFragment {

    /** TAG. */
    public static final String TAG = ForgotPwdDialogFragment.class.getName();

    /**
     * The same key is written in newInstance and read in onCreate.
     */
    private static final String EMAIL_KEY = "email";

    /** Email EditText. */
    EditText emailField;

    /**
     * Null when the fragment has no arguments or was given a null email; the field then starts
     * empty.
     */
    private String email;

    /** Constructor. */
    public ForgotPwdDialogFragment() {
        // required
    }

    /**
     * @param email email provided.
     * @return new instance of this dialog providing the email.
     */
    public static ForgotPwdDialogFragment newInstance(final String email) {
        final ForgotPwdDialogFragment fragment = new ForgotPwdDialogFragment();
        final Bundle args = new Bundle(1);
        args.putString(EMAIL_KEY, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            email = args.getString(EMAIL_KEY);
        }

        // Must run before the dialog is created for the style to apply.
        setStyle(STYLE_NO_TITLE, StyleIds.Theme_Dialog_Transparent);
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutIds.forgot_password_dialog, container, false);

        emailField = (EditText) rootView.findViewById(ViewIds.forgot_email);
        emailField.setText(email);
        positiveButton = (Button) rootView.findViewById(ViewIds.bt_send_reset_pwd_email);

        // Widens the right padding by a dimension resource to leave room for an icon inside the
        // field.
        setRightPadding(emailField, DimenIds.sign_up_edit_email_padding_right);
        
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        emailField.addTextChangedListener(watcher);
        // Validation writes to the validity label, which super.onActivityCreated looks up, so the
        // super call must come first; this call sets the initial button state for the pre-filled
        // email.
        updateButton();

        positiveButton.setOnClickListener(new ForgotSendListener(this));
    }

    @Override
    protected final boolean isInputValid() {
        return validateEmail(emailField);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closing this dialog opens the login dialog with the current email, whether or not a reset
        // was sent; a dismiss from the screen's teardown (a recreation, say) opens none.
        if (isResumed())
            LoginDialogFragment.newInstanceWithEmail(emailField.getText().toString().trim()).show(getActivity().getSupportFragmentManager(), LoginDialogFragment.TAG);
    }
}
