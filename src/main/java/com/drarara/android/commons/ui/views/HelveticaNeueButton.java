/*
 * Button that calls Fonts.applyRegular on itself at the end of each constructor; setFont is
 * protected, so a subclass override runs from here during construction, before that subclass's own
 * fields are set.
 */
package com.drarara.android.commons.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.drarara.android.commons.playerui.Fonts;

public class HelveticaNeueButton extends Button {

    public HelveticaNeueButton(Context context) {
        super(context);
        setFont();
    }

    public HelveticaNeueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public HelveticaNeueButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    protected void setFont() {
        Fonts.applyRegular(getContext(), this);
    }
}
