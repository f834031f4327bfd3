package com.drarara.android.commons.dialogs;

import android.os.Bundle;

/** Default login dialog. */
public class LoginDialogFragment extends AbsLoginSignUpDialogFragment {

    /** TAG. */
    public static final String TAG = LoginDialogFragment.class.getName();

    private static final String EMAIL_KEY = "email";

    private String email;

    /** Constructor. */
    public LoginDialogFragment() {
        // required
    }

    /** @return a new default instance of this dialog. */
    public static LoginDialogFragment newInstance() {
        return new LoginDialogFragment();
    }

    /**
     * @param email email provided by user.
     * @return a new default instance of this dialog with provided email.
     */
    public static LoginDialogFragment newInstanceWithEmail(final String email) {
        final LoginDialogFragment fragment = new LoginDialogFragment();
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
            // With no arguments, email stays null and the field starts empty.
            email = args.getString(EMAIL_KEY);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set initial email
        emailField.setText(email);

        positiveButton.setOnClickListener(new LoginSubmitListener(this));
        forgotLink.setOnClickListener(new ForgotLinkListener(this));
    }

    @Override
    protected final boolean isInputValid() {
        // Login needs only non-blank fields; the email format is not checked here.
        return !isBlank(emailField) && !isBlank(passwordField);
    }
}
