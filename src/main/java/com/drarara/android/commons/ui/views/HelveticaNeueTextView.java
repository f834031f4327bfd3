/*
 * Text view that calls Fonts.applyRegular on itself at the end of each constructor; setFont is
 * protected, so a subclass override, like the bold variant's, runs during construction before that
 * subclass's own fields are set.
 */
package com.drarara.android.commons.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarara.android.commons.playerui.Fonts;

public class HelveticaNeueTextView extends TextView {

    public HelveticaNeueTextView(Context context) {
        super(context);
        setFont();
    }

    public HelveticaNeueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public HelveticaNeueTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    protected void setFont() {
        Fonts.applyRegular(getContext(), this);
    }
}
