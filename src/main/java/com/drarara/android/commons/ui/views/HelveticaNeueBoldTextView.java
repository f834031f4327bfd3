/*
 * Text view whose setFont override calls Fonts.applyBold; the parent's constructors call setFont,
 * so this override runs during construction instead of the regular one.
 */
package com.drarara.android.commons.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.drarara.android.commons.playerui.Fonts;

public class HelveticaNeueBoldTextView extends HelveticaNeueTextView {

    public HelveticaNeueBoldTextView(Context context) {
        super(context);
    }

    public HelveticaNeueBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelveticaNeueBoldTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setFont() {
        Fonts.applyBold(getContext(), this);
    }

}
