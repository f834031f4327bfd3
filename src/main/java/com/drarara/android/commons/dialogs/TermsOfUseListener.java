package com.drarara.android.commons.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.drarara.android.commons.StringResources;

/**
 * Opens the terms of use, which are linked from the site's home page, in the browser.
 */
final class TermsOfUseListener implements View.OnClickListener {
	final SignUpDialogFragment fragment;

	TermsOfUseListener(SignUpDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(StringResources.onair_site_home))));
	}
}
