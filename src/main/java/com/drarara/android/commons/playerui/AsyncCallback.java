package com.drarara.android.commons.playerui;

import android.app.Activity;
import android.os.Handler;

import com.drarara.ResultCallback;
import com.drarara.logging.LogFormatter;

import java.util.logging.Logger;

/**
 * A ResultCallback that posts its callbacks to an activity's UI thread or to a handler.
 */
public abstract class AsyncCallback<T> extends ResultCallback<T> {
	
	private static final Logger logger = Logger.getLogger(AsyncCallback.class.getName());
	
	private Handler handler;
	private Activity activity;
	
	/** Creates a new callback. */
	public AsyncCallback() {
		this(new Handler());
	}

	/**
	 * Creates a new callback using a custom handler.
	 * @param handler The handler to use.
	 */
	public AsyncCallback(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Creates a new callback using an activity for the UI thread.
	 * @param activity The Activity to execute the callback in.
	 */
	public AsyncCallback(Activity activity) {
		this.activity = activity;
	}
	
	/*
	 * Post the given runnable to the proper thread.
	 */
	private void post(Runnable task) {
		try {
			// Priority order: activity UI thread, then handler, then a new thread when neither is
			// set.
			if (activity != null) {
				// runOnUiThread runs the task inline when already on the UI thread. Exceptions
				// from the callback then reach the catch below.
				activity.runOnUiThread(task);
			} else if (handler != null) {
				handler.post(task);
			} else {
				new Thread(task).start();
			}
		} catch (Throwable t) {
			// Errors are logged and swallowed, so the caller of callFinished or callError never
			// sees them.
			LogFormatter.logSevere(logger, t, "Error executing callback!");
		}
	}
	
	@SuppressWarnings("javadoc")
	@Override
	public void callFinished(T result) {
		post(new FinishedRunnable<T>(this, result));
	}

	@SuppressWarnings("javadoc")
	@Override
	public void callIntermediateResult(T result) {
		post(new IntermediateResultRunnable<T>(this, result));
	}

	@SuppressWarnings("javadoc")
	@Override
	public void callError(String message) {
		post(new ErrorRunnable(this, message));
	}


}
