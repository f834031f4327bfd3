/*
 * Base for screens that need a signed-in backend: onAuthenticated goes to onBackendReady when the
 * service is initialized and to the subclass's onAuthRequired otherwise. When ready, it runs a
 * LoggedInCallback under this task key.
 */
package com.drarara.android.commons;

import java.util.logging.Logger;

public abstract class LoggedInActivity extends OnAirActivity {

  private static final Logger LOGGER = Logger.getLogger(LoggedInActivity.class.getName());

  /**
   * The key includes the concrete class name, so each subclass gets its own key.
   */
  private final String logoutTaskKey = this.getClass().getName() + "_offline_and_remote_logout";

  @Override
  protected final void onAuthenticated() {
    if (backendService.isInitialized()) {
      onBackendReady();
    } else {
      onAuthRequired();
    }
  }

  @Override
  protected void onBackendReady() {
    super.onBackendReady();
    this.runWithBackendAndCallback(logoutTaskKey, new LoggedInCallback(this));
  }

  protected abstract void onAuthRequired();

  /**
   * Called when the backend logged out (here or remotely): without a session the user must sign in again.
   */
  final void updateState() {
    if (!backendService.isInitialized()) {
      onAuthRequired();
    }
  }

  @Override
  protected void onDestroy() {
    showErrorToast(logoutTaskKey);
    super.onDestroy();
  }
}
