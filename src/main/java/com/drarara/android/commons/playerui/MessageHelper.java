package com.drarara.android.commons.playerui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Shows messages to the user as toasts. Callers run on HTTP, timer and service threads as well as
 * the UI thread, so every toast is posted to the main looper. Errors and messages stay long, info
 * and plain toasts short.
 */
public final class MessageHelper {

	private MessageHelper() {
	}

	public static void showError(Context context, int messageId) {
		show(context, context.getString(messageId), Toast.LENGTH_LONG);
	}

	public static void showInfo(Context context, int messageId) {
		show(context, context.getString(messageId), Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, int messageId) {
		show(context, context.getString(messageId), Toast.LENGTH_LONG);
	}

	public static void showMessage(Context context, String message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void showToast(Context context, int messageId) {
		show(context, context.getString(messageId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static void show(Context context, final CharSequence text, final int duration) {
		// The application context outlives the activity that may have finished by the time the
		// toast runs.
		final Context appContext = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, text, duration).show();
			}
		});
	}
}
