/*
 * Base activity that binds to BackendService for its lifetime and gives subclasses setup,
 * authentication and service-ready hooks. onCreate creates the handler and the pending-task list,
 * runs onSetup, then binds through OnAirServiceConnection. checkPlayServices decides whether
 * onServicesReady runs, and runWithBackend either runs a task on the initialized service or queues
 * it in pendingTasks. onResume and onPause forward to the service's resume and pause calls, and
 * onDestroy dismisses any Play Services dialog and unbinds if bound.
 */
package com.drarara.android.commons;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.drarara.ResultCallback;
import com.drarara.android.commons.backend.BackendService;
import com.drarara.android.commons.dialogs.GooglePlayServicesNotSupportedFragmentDialog;
import com.drarara.android.commons.playerui.AsyncCallback;
import com.drarara.player.state.PlayerEventAdapter;

import java.util.ArrayList;
import java.util.logging.Logger;

public abstract class OnAirActivity extends ActionBarActivity {
  static final Logger LOGGER = Logger.getLogger(OnAirActivity.class.getName());

  Handler handler;
  protected BackendService backendService;
  boolean bound;
  /**
   * Tasks that asked for the backend before it was initialized; runWithBackend appends to it.
   */
  ArrayList<ResultCallback<BackendService>> pendingTasks;
  private ServiceConnection serviceConnection = new OnAirServiceConnection(this);

  private Dialog progressDialog;
  private boolean paused;

  /**
   * Always returns true after setting bound.
   */
  static boolean markBound(final OnAirActivity activity) {
    activity.bound = true;
    return true;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.handler = new Handler();
    this.pendingTasks = new ArrayList<ResultCallback<BackendService>>();
    // onSetup runs before bindService, so subclass setup happens before the bind is requested;
    // bound is then reset and set to whether bindService succeeded.
    this.onSetup(savedInstanceState);
    this.bound = false;
    LOGGER.info("Binding " + this.getClass().getSimpleName() + " to BackendService...");
    this.bound = bindService(new Intent(this, BackendService.class), serviceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Each call starts a new thread running CallbackNotifier for this activity, off the UI thread.
   */
  protected void onBackendReady() {
    Thread notifier = new Thread(new CallbackNotifier(this));
    notifier.start();
  }

  public final void runWithBackend(final AsyncCallback<BackendService> callback) {
    // The task runs at once only when the service is both assigned and initialized; otherwise
    // callError is invoked right away and the same callback is also stored in pendingTasks.
    if ((backendService != null) && backendService.isInitialized()) {
      callback.callFinished(backendService);
    } else {
      LOGGER.warning("Trying to access BackendService while not initialized...Saving task for later...");
      callback.callError("");
      pendingTasks.add(callback);
    }
  }

  public final BackendService getBackendService() {
    return backendService;
  }

  /**
   * Wraps the listener and tag in a BackendRequestCall, so it follows the same run-now-or-queue
   * rule as runWithBackend.
   */
  public final void runWithBackendAndCallback(String tag, PlayerEventAdapter listener) {
    this.runWithBackend(new BackendRequestCall(this, listener, tag));
  }

  /**
   * Same routing, with a BackendTokenCall built from the tag.
   */
  public final void showErrorToast(String tag) {
    this.runWithBackend(new BackendTokenCall(this, tag));
  }

  protected final void checkPlayServices() {
    if (isAdmSupported()) {
      LOGGER.info("ADM supported on this device...");
      onServicesReady();
    } else {
      int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
      // Only a zero code proceeds to onServicesReady; codes accepted by isUserRecoverableError get a blocking dialog,
      // the rest a not-supported dialog.
      if (resultCode == 0) {
        LOGGER.info("Google Play Services installed and up to date...");
        onServicesReady();
      } else if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
        LOGGER.warning("Google Play Services not installed/updated...Showing dialog...");
        // The dialog is made non-cancelable so it cannot be dismissed without acting, and it is
        // kept in progressDialog so onDestroy can dismiss it.
        progressDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
      } else {
        LOGGER.severe("Device does not support Google Play Services!");
        GooglePlayServicesNotSupportedFragmentDialog.newInstance()
            .show(this.getSupportFragmentManager(), GooglePlayServicesNotSupportedFragmentDialog.TAG);
      }
    }
  }

  /**
   * Checks if Amazon Device Messaging is supported on this device
   */
  private static boolean isAdmSupported() {
    // Only tests whether the ADM class can be loaded; a ClassNotFoundException leaves the result
    // false.
    boolean supported = false;
    try {
      Class.forName("com.amazon.device.messaging.ADM");
      supported = true;
    } catch (ClassNotFoundException e) {
    }
    return supported;
  }

  /**
   * Default does nothing; subclasses override it to continue once messaging support is confirmed.
   */
  protected void onServicesReady() {
    // nothing to do here.
  }

  protected abstract void onAuthenticated();

  protected abstract void onSetup(final Bundle savedInstanceState);

  /**
   * True from the start of onPause until the next onResume, and false before the first pause.
   */
  public final boolean isPaused() {
    return paused;
  }

  @Override
  protected void onResume() {
    super.onResume();
    LOGGER.info(this.getClass().getSimpleName() + " resumed...");
    this.paused = false;
    // The null check covers resumes before the service has been assigned.
    if (backendService != null) {
      backendService.resumeServices();
    }
  }

  @Override
  protected void onPause() {
    // paused is set before super.onPause, so isPaused already reads true during the rest of the
    // pause sequence.
    this.paused = true;
    super.onPause();
    LOGGER.info(this.getClass().getSimpleName() + " paused...");
    if (backendService != null) {
      backendService.pauseServices();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only this request code triggers a recheck, and only once the service is assigned; other
    // results are ignored here.
    if (requestCode == 9000) {
      if (backendService != null) {
        checkPlayServices();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LOGGER.info(this.getClass().getSimpleName() + " destroyed...");
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    // Unbinds only when bindService reported success, then clears the flag so a second unbind
    // cannot happen.
    if (bound) {
      LOGGER.info("Unbinding " + this.getClass().getSimpleName() + " from the BackendService...");
      unbindService(serviceConnection);
      this.bound = false;
    }
  }
}
