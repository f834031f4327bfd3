/*
 * Tells an EditTextWatcherDialogFragment to refresh its button after every text edit; the other
 * two TextWatcher callbacks do nothing.
 */
package com.drarara.android.commons.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import java.lang.ref.WeakReference;

public final class FieldWatcher implements TextWatcher {
	/**
	 * Weak, so the watcher that the EditText keeps does not hold a closed fragment in memory; once
	 * the fragment is collected, edits are simply ignored.
	 */
	protected WeakReference<EditTextWatcherDialogFragment> fragmentRef;
	
	public FieldWatcher(EditTextWatcherDialogFragment fragment) {
		fragmentRef = new WeakReference<EditTextWatcherDialogFragment>(fragment);
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		EditTextWatcherDialogFragment fragment = fragmentRef.get();
		if (fragment != null) {
			fragment.updateButton();
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
