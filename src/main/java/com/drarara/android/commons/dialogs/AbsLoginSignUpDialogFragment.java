/*
 * Abstract base for the log-in and sign-up dialogs. It inflates one shared layout and binds the
 * email field, password field, submit button and link, and it applies the transparent no-title
 * style. Once the activity exists, it attaches the inherited watcher to both fields, creates the
 * AuthTask and wires the Facebook and Google buttons. Subclasses supply isInputValid and the
 * submit and link listeners. The paused and dismissOnResume flags let onResume close the dialog
 * after authentication.
 */
package com.drarara.android.commons.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarara.android.commons.AbsStartupActivity;
import com.drarara.android.commons.LayoutIds;
import com.drarara.android.commons.StyleIds;
import com.drarara.android.commons.ViewIds;
import com.drarara.android.commons.playerui.AsyncCallback;

/**
 * Skeleton for log in or sign up dialog.
 */
public abstract class AbsLoginSignUpDialogFragment extends EditTextWatcherDialogFragment {
    /** Parent activity. */
    protected AbsStartupActivity activity;

    /** Email. */
    protected EditText emailField;

    /** Password. */
    protected EditText passwordField;

    /** Link. */
    protected TextView forgotLink;

    /**
     * Created in onActivityCreated from this fragment and the host activity, so it is null before
     * that callback runs.
     */
    protected AsyncCallback<Boolean> task;

    /**
     * True from onPause until the next onResume.
     */
    boolean paused;

    /** Whether to dismiss when resuming. */
    boolean dismissOnResume = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is built, or it has no effect on the
        // dialog.
        setStyle(STYLE_NO_TITLE, StyleIds.Theme_Dialog_Transparent);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutIds.login_sign_up_dialog, container, false);

        emailField = (EditText) rootView.findViewById(ViewIds.email);
        passwordField = (EditText) rootView.findViewById(ViewIds.password);
        // Assigns the inherited field that updateButton toggles, so it must be set before any
        // watcher callback fires.
        positiveButton = (Button) rootView.findViewById(ViewIds.authorize_bt);
        forgotLink = (TextView) rootView.findViewById(ViewIds.forgot_pwd_or_terms_of_usage);

        return rootView;
    }

    @Override public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Keeps the keyboard hidden when the dialog opens and resizes the window when it appears,
        // so the fields stay visible.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an AbsStartupActivity, otherwise this cast throws ClassCastException.
        activity = (AbsStartupActivity) getActivity();

        emailField.addTextChangedListener(watcher);
        passwordField.addTextChangedListener(watcher);

        task = new AuthTask(this, activity);

        getView().findViewById(ViewIds.bt_sign_up_fb).setOnClickListener(new FacebookSignUpListener(this));
        getView().findViewById(ViewIds.bt_sign_up_ggl).setOnClickListener(new GoogleSignUpListener(this));

    }

    @Override public void onResume() {
        super.onResume();
        paused = false;

        // The flag set by onAuthSucceeded is acted on only here, so a dialog that is already
        // resumed does not close until it resumes again.
        if (dismissOnResume) {
            dismiss();
        }
    }

    /** Signed in: the dialog goes away now, or on the next resume while paused. */
    final void onAuthSucceeded() {
        dismissOnResume = true;
    }

    @Override public void onPause() {
        // The flag is raised before the superclass pause runs, so it already reads true during
        // that call.
        paused = true;
        super.onPause();
    }
}
