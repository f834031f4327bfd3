/*
 * Builds the login screen and wires its buttons. onCreateView inflates the layout and keeps the
 * e-mail and password fields in package-visible fields that the listener classes read on click.
 * onActivityCreated then attaches one listener per button, each holding this fragment and the
 * hosting activity, which must be an AbsStartupActivity or the cast fails.
 */
package com.drarara.android.tv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.drarara.android.commons.AbsStartupActivity;
import com.drarara.android.tv.Ids;
import com.drarara.android.tv.Layouts;

/**
 * Implementation of the fragment which is responsible for managing the UI for starting the
 * authentication process.
 */
public class LoginFragment extends Fragment {

    public static final String TAG = LoginFragment.class.getName();

    EditText emailField, passwordField;

    public static LoginFragment newInstance() {
        LoginFragment f = new LoginFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(Layouts.login_sign_up_screen, container, false);
        // Until this runs, both fields are null, which is why AuthorizeListener checks them before
        // reading.
        this.emailField = (EditText) v.findViewById(Ids.email);
        this.passwordField = (EditText) v.findViewById(Ids.password);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null only once onCreateView has returned, so wiring happens here.
        final View fragmentView = getView();
        final AbsStartupActivity activity = (AbsStartupActivity)getActivity();

        // Facebook, Google, forgot-password and e-mail authentication buttons
        fragmentView.findViewById(Ids.facebook_bt).setOnClickListener(new FacebookLoginListener(this, activity));
        // Kept in a variable so the same button can be hidden below.
        Button googleBt = ((Button) fragmentView.findViewById(Ids.google_bt));
        googleBt.setOnClickListener(new GoogleLoginListener(this, activity));
        fragmentView.findViewById(Ids.forgot_password).setOnClickListener(new ForgotPasswordLinkListener(this, activity));
        fragmentView.findViewById(Ids.authorize_bt).setOnClickListener(new AuthorizeListener(this, activity));

        // Hide the Google button on the OUYA platform
        if (activity.getClass().getSimpleName().equals("OUYAStartupActivity")) {
            googleBt.setVisibility(View.GONE);
        }
    }
}
