/*
 * Shows the forgot-password screen with its e-mail field prefilled. newInstance stores the
 * starting address in the argument bundle, onCreate reads it back, onCreateView puts it into the
 * field, and onActivityCreated attaches the click handler that sends the reset request. The field
 * is package-visible so that handler can read it.
 */
package com.drarara.android.tv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.drarara.android.tv.Ids;
import com.drarara.android.tv.Layouts;

/**
 * A fragment to display the forgot password dialog
 */
public class ForgotPasswordFragment extends Fragment {

    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();

    private static final String ARG_EMAIL = "ForgotPasswordFragment.initial_email";

    private String initialEmail;

    EditText emailField;

    public static ForgotPasswordFragment newInstance(String initialEmail) {
        ForgotPasswordFragment f = new ForgotPasswordFragment();
        // A capacity of one matches the single argument stored.
        Bundle args = new Bundle(1);
        args.putString(ARG_EMAIL, initialEmail);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, initialEmail stays null and setText leaves the field empty.
        if (args != null) {
            this.initialEmail = args.getString(ARG_EMAIL);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layouts.forgot_password_screen, container, false);
        this.emailField = (EditText) v.findViewById(Ids.forgot_email);
        this.emailField.setText(this.initialEmail);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView returns the fragment's view only after onCreateView has returned, so the
        // listener is attached here.
        getView().findViewById(Ids.forgot_send_request).setOnClickListener(new ForgotPasswordClickListener(this));
    }
}
