/*
 * Builds a dialog from one inflated layout and exposes setters that fill in and reveal its title,
 * message, list, custom content and two buttons. Every constructor calls init, which inflates the
 * layout, caches the child views and points both buttons at one shared click listener, so any
 * setter can be used right after construction. The static factories wrap the caller's context in a
 * ContextThemeWrapper so the inflated views pick up the given theme. Button clicks go through
 * buttonListener, which calls the OnClickListener stored by setPositiveButton or
 * setNegativeButton, or dismisses the dialog when none was set.
 */
package com.drarara.android.commons.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarara.android.commons.DrawableIds;
import com.drarara.android.commons.LayoutIds;
import com.drarara.android.commons.StyleIds;
import com.drarara.android.commons.ViewIds;

public class HoloDialog extends Dialog {

    /**
     * Theme that newInstance and getDialogThemeContext apply when the caller does not choose one.
     */
    private final static int DIALOG_THEME = StyleIds.DialogTheme;

    private TextView titleView;
    private TextView messageView;
    private ListView listView;
    /**
     * Package-private; buttonListener compares the clicked view against these by identity to
     * decide which listener to call.
     */
    Button positiveButton;
    Button negativeButton;
    private View buttonsHolder;
    /**
     * Set by setPositiveButton and setNegativeButton; a null value makes that button simply
     * dismiss the dialog.
     */
    OnClickListener positiveListener;
    OnClickListener negativeListener;
    private View titleDivider;
    private LinearLayout contentHolder;

    /**
     * Passes the cancel settings to Dialog, then builds the same view tree as the other
     * constructors.
     */
    protected HoloDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * Java runs field initializers after super() returns and before the rest of the constructor
     * body, so buttonListener is already assigned when this method attaches it to both buttons;
     * the casts assume the layout ids refer to those widget types.
     */
    private void init(Context context) {
        View v = View.inflate(context, LayoutIds.dialog_layout, null);
        setContentView(v);

        titleView = (TextView) v.findViewById(ViewIds.dialog_title);
        messageView = (TextView) v.findViewById(ViewIds.dialog_message);
        listView = (ListView) v.findViewById(ViewIds.dialog_list);
        positiveButton = (Button) v.findViewById(ViewIds.dialog_positive_button);
        negativeButton = (Button) v.findViewById(ViewIds.dialog_negative_button);
        buttonsHolder = v.findViewById(ViewIds.dialog_buttons_holder);
        titleDivider = v.findViewById(ViewIds.dialog_title_divider);
        contentHolder = (LinearLayout) v.findViewById(ViewIds.dialog_content);

        positiveButton.setOnClickListener(buttonListener);
        negativeButton.setOnClickListener(buttonListener);
    }

    public HoloDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public HoloDialog(Context context) {
        super(context);
        init(context);
    }

    /**
     * The wrapped context themes the inflated views, and the same theme is also passed to Dialog
     * for the window itself.
     */
    public static HoloDialog themedInstance(Context context, int theme) {
        ContextThemeWrapper themeContext = new ContextThemeWrapper(context, theme);
        return new HoloDialog(themeContext, theme);
    }

    public static HoloDialog newInstance(Context context) {
        ContextThemeWrapper themeContext = new ContextThemeWrapper(context, DIALOG_THEME);
        return new HoloDialog(themeContext, DIALOG_THEME);
    }

    public static HoloDialog newInstance(Context context, int title, int message) {
        HoloDialog dialog = newInstance(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * Turns off both cancel paths, touch outside and the back key, so only code can close the
     * dialog.
     */
    public static HoloDialog newNotCancelableInstance(Activity activity, int title, int message) {
        HoloDialog dialog = newInstance(activity, title, message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Lets callers inflate their own views with the dialog theme before passing them to setView.
     */
    public static Context getDialogThemeContext(Context context) {
        return new ContextThemeWrapper(context, DIALOG_THEME);
    }

    /**
     * Both setTitle overrides write to the layout's own title view, not the window title.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public HoloDialog setTitleDividerColor(int color) {
        titleDivider.setBackgroundColor(color);
        return this;
    }

    /**
     * Changes only the divider's visibility; the title view is left as it is.
     */
    public void setNoTitle(boolean noTitle) {
        if (noTitle) {
            titleDivider.setVisibility(View.GONE);
        } else {
            titleDivider.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(int resId) {
        setMessage(getContext().getString(resId));
    }

    public void setMessage(CharSequence message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }


    public void setList(int items, final AdapterView.OnItemClickListener listener) {
        setList(getContext().getResources().getStringArray(items), listener);
    }

    /**
     * Wraps the items in a raw ArrayAdapter using the platform one-line list row.
     */
    public void setList(CharSequence[] items, final AdapterView.OnItemClickListener listener) {
        setList(new ArrayAdapter(getContext(),
                android.R.layout.simple_list_item_1,
                items), listener);
    }

    /**
     * The item listener is installed as given; picking an item does not dismiss the dialog unless
     * the listener does so.
     */
    public void setList(ListAdapter adapter, final AdapterView.OnItemClickListener listener) {
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        listView.setSelector(DrawableIds.list_selector);
    }

    /**
     * Defaults the content to fill its holder in both directions.
     */
    public HoloDialog setView(View contentView) {
        return setView(contentView,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A null view or null params is ignored; each call appends, so calling it twice stacks two
     * views in contentHolder.
     */
    public HoloDialog setView(View contentView, ViewGroup.LayoutParams params) {
        if (contentView != null && params != null) {
            contentHolder.addView(contentView, params);
        }
        return this;
    }

    public HoloDialog setPositiveButton(int resId, OnClickListener listener) {
        return setPositiveButton(getContext().getString(resId), listener);
    }

    /**
     * A later call replaces both the text and the listener; the returned dialog allows chained
     * setup.
     */
    public HoloDialog setPositiveButton(CharSequence text,
                                        OnClickListener listener) {
        buttonsHolder.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        positiveListener = listener;
        return this;
    }

    public HoloDialog setNegativeButton(int resId, OnClickListener listener) {
        return setNegativeButton(getContext().getString(resId), listener);
    }

    public HoloDialog setNegativeButton(CharSequence text,
                                        OnClickListener listener) {
        buttonsHolder.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeListener = listener;
        return this;
    }

    /**
     * When a listener is set, the dialog stays open after the click and the listener must dismiss
     * it; BUTTON1 reports positive and BUTTON2 negative.
     */
    private final View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == positiveButton) {
                if (positiveListener != null) positiveListener.onClick(HoloDialog.this, DialogInterface.BUTTON1);
                else HoloDialog.this.dismiss();
            } else if (v == negativeButton) {
                if (negativeListener != null) negativeListener.onClick(HoloDialog.this, DialogInterface.BUTTON2);
                else HoloDialog.this.dismiss();
            }
        }
    };
}
