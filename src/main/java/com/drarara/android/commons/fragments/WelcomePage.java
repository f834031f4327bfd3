/*
 * Lists the welcome pages in order. Each page pairs a background drawable id with a text string
 * id, and both are read through the getters.
 */
package com.drarara.android.commons.fragments;

import com.drarara.android.commons.DrawableIds;
import com.drarara.android.commons.StringResources;

public enum WelcomePage {

	PAGE_01(DrawableIds.welcome_screen_bg_01, StringResources.welcome_text_01),
	PAGE_02(DrawableIds.welcome_screen_bg_02, StringResources.welcome_text_02),
	PAGE_03(DrawableIds.welcome_screen_bg_03, StringResources.welcome_text_03);
	
	private final int backgroundResId;
	private final int textResId;
	/**
	 * Boxed so that the value can be absent; the only constructor sets it to null, so
	 * getOptionalResId returns null for all three pages.
	 */
	private final Integer optionalResId;
	
	private WelcomePage(int backgroundResId, int textResId) {
		this.backgroundResId = backgroundResId;
		this.textResId = textResId;
		this.optionalResId = null;
	}

	public final int getBackgroundResId() {
		return backgroundResId;
	}

	public final int getTextResId() {
		return textResId;
	}

	public final Integer getOptionalResId() {
		return optionalResId;
	}
	
}
