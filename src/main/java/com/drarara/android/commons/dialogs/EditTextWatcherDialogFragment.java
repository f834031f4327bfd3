package com.drarara.android.commons.dialogs;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarara.android.commons.ColorIds;
import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ViewIds;

/**
 * Contains various methods to run on an edit text (e.g. update positive button from dialog).
 */
public abstract class EditTextWatcherDialogFragment extends DialogFragment {
    /** Triggers edit text listener. */
    protected final FieldWatcher watcher = new FieldWatcher(this);

    /** Positive button to update. */
    protected Button positiveButton;

    /** Valid email color. */
    protected int validColor;

    /** Invalid email color. */
    protected int invalidColor;

    /** Email validity text view. */
    private TextView validityText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Resources resources = getResources();
        // Colors are resolved once per fragment creation.
        validColor = resources.getColor(ColorIds.email_pwd_valid);
        invalidColor = resources.getColor(ColorIds.email_pwd_invalid);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        final View rootView = getView();

        // Subclass layouts must contain email_validity, because validateEmail uses it without a
        // null check.
        validityText = (TextView) rootView.findViewById(ViewIds.email_validity);
    }

    /**
     * Enable or disable button.
     */
    protected final void updateButton() {
        // setEnabled is called only on a change. isInputValid may also update the validity text.
        final boolean buttonEnabled = positiveButton.isEnabled();
        final boolean enable = isInputValid();
        if (enable && !buttonEnabled) {
            positiveButton.setEnabled(true);
        } else if (!enable && buttonEnabled) {
            positiveButton.setEnabled(false);
        }
    }

    /** @return true if the field is blank. */
    protected static boolean isBlank(final EditText field) {
        // A null field counts as blank, since TextUtils.isEmpty returns true for null.
        return TextUtils.isEmpty(getTrimmedText(field));
    }

    /** @return true if the email is valid. */
    protected final boolean validateEmail(final EditText field) {
        boolean valid = false;
        final String text = getTrimmedText(field);
        // Empty input hides the indicator and counts as invalid.
        if (text == null || TextUtils.isEmpty(text)) {
            validityText.setVisibility(View.GONE);
        } else {
            validityText.setVisibility(View.VISIBLE);
            if (text.matches("..*@..*\\...*")) {
                setStatus(validityText, StringResources.email_valid, validColor);
                validityText.setText(StringResources.email_valid);
                valid = true;
            } else {
                setStatus(validityText, StringResources.email_invalid, invalidColor);
            }
        }

        return valid;
    }

    /** @return trimmed text. */
    protected static String getTrimmedText(final EditText field) {
        // Returns null for a null field, not an empty string.
        return field != null ? field.getText().toString().trim() : null;
    }

    protected static void setStatus(final TextView validityText, final int text, final int color) {
        validityText.setText(text);
        validityText.setTextColor(color);
    }

    /** Method defining if the input is valid. */
    protected abstract boolean isInputValid();

    /**
     * Set right padding for position of icon on the right.
     * @param field field
     */
    protected final void setRightPadding(final EditText field, final int res) {
        // Left, top and bottom padding stay the same; only the right padding changes.
        final View view = field;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), getResources().getDimensionPixelSize(res), view.getPaddingBottom());
    }
}
