/*
 * Wraps the slow-connection message as a Runnable that can be posted for later execution, and
 * shows it on the activity captured at construction.
 */
package com.drarara.android.commons.dialogs;

import android.app.Activity;

import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.playerui.MessageHelper;

final class UiPostRunnable implements Runnable {
	final  ConnectionSpeedDialogFragment fragment;
	final Activity activity;
	
	UiPostRunnable(ConnectionSpeedDialogFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}
	@Override
	public final void run() {
		MessageHelper.showMessage(activity, StringResources.slow_conn_speed);
	}
}
