/*
 * Supplies a pager with one inflated welcome page per WelcomePage entry, filling in the
 * background, the main text and an optional footer. The same login and sign-up listeners are wired
 * onto every page. Each page View is returned as its own key: isViewFromObject compares by
 * identity, and destroyItem removes that View from the container.
 */
package com.drarara.android.commons.welcome;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarara.android.commons.LayoutIds;
import com.drarara.android.commons.ViewIds;
import com.drarara.android.commons.fragments.WelcomePage;

public final class WelcomePagerAdapter extends PagerAdapter
{
    private final WelcomePage[] pages;
    private final View.OnClickListener signUpListener, facebookSignUpListener, googleSignUpListener, loginListener;
    /**
     * Package-private so SignUpWhyListener can build its dialog from it.
     */
    final Context context;
    private final LayoutInflater inflater;

    public WelcomePagerAdapter(
            final Context context,
            final WelcomePage[] pages,
            final View.OnClickListener loginListener,
            final View.OnClickListener signUpListener,
            final View.OnClickListener facebookSignUpListener,
            final View.OnClickListener googleSignUpListener
    ) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pages = pages;
        this.loginListener = loginListener;
        this.signUpListener = signUpListener;
        this.facebookSignUpListener = facebookSignUpListener;
        this.googleSignUpListener = googleSignUpListener;
    }

    @Override
    public final int getCount() {
        // The count equals the array length, so any position the pager passes to instantiateItem
        // indexes within pages.
        return this.pages.length;
    }

    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the page View itself as the key, so identity is the whole test.
        return view == object;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {
        // attachToRoot is false because the page is added to the container explicitly at the end,
        // as the pager requires.
        final View page = this.inflater.inflate(LayoutIds.welcome_screen_page, container, false);

        final WelcomePage welcomePage = this.pages[position];
        page.setBackgroundResource(welcomePage.getBackgroundResId());
        ((TextView) page.findViewById(ViewIds.text)).setText(this.context.getString(welcomePage.getTextResId()));
        final Integer textFooterResId = welcomePage.getOptionalResId();

        final TextView textFooter = (TextView) page.findViewById(ViewIds.text_footer);
        // A null footer id hides the footer with GONE, so it takes no layout space.
        if (textFooterResId != null) {
            textFooter.setText(textFooterResId);
        } else {
            textFooter.setVisibility(View.GONE);
        }

        page.findViewById(ViewIds.bt_sign_up_ggl).setOnClickListener(this.googleSignUpListener);
        page.findViewById(ViewIds.bt_sign_up_fb).setOnClickListener(this.facebookSignUpListener);
        page.findViewById(ViewIds.bt_login).setOnClickListener(this.loginListener);
        page.findViewById(ViewIds.bt_sign_up).setOnClickListener(this.signUpListener);
        // Each page gets its own SignUpWhyListener, all sharing this adapter.
        page.findViewById(ViewIds.bt_sign_up_why).setOnClickListener(new SignUpWhyListener(this));

        container.addView(page);
        return page;
    }

    @Override
    public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        // object is the View that instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }
}
