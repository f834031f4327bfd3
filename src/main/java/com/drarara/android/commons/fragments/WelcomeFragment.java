/*
 * Shows the welcome carousel. onCreateView inflates the layout, then onActivityCreated connects a
 * ViewPager to a WelcomePagerAdapter built from PAGES and four click listeners, and binds a circle
 * indicator to that pager. Analytics uses the welcome screen name through GATrackedFragment.
 */
package com.drarara.android.commons.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarara.android.commons.LayoutIds;
import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.ViewIds;
import com.drarara.android.commons.welcome.WelcomePagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeFragment extends GATrackedFragment {

	public static final String TAG = WelcomeFragment.class.getName();
	/**
	 * The order of this array is the order handed to WelcomePagerAdapter.
	 */
	public static final WelcomePage[] PAGES = new WelcomePage[] {
		WelcomePage.PAGE_01, WelcomePage.PAGE_02, WelcomePage.PAGE_03
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.welcome_screen, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Each listener keeps this fragment so that at click time it can reach the child fragment
		// manager or the host activity.
		View.OnClickListener loginListener = new LoginClickListener(this),
				signUpListener = new SignUpClickListener(this),
				startupPrimaryListener = new StartupPrimaryClickListener(this),
				startupSecondaryListener = new StartupSecondaryClickListener(this);
		
		ViewPager pager = (ViewPager) getView().findViewById(ViewIds.view_pager);
		pager.setAdapter(new WelcomePagerAdapter(getActivity(), PAGES, loginListener, signUpListener, startupPrimaryListener, startupSecondaryListener));

		// The indicator is bound only after the pager has its adapter, because the indicator
		// follows the pager's pages.
		CirclePageIndicator pagerIndicator = (CirclePageIndicator) getView().findViewById(ViewIds.view_pager_indicator);
		pagerIndicator.setViewPager(pager);
	}

	@Override
	protected final int getScreenNameResId() {
		return StringResources.ga_welcome_screen_name;
	}
	
}
