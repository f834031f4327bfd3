/*
 * Receives the connection events of the startup activity's device login and turns each one into UI
 * work. A connection and a disconnect both show the initial fragment, the latter after a warning;
 * an error opens a server error dialog with retry and close buttons; going offline posts the
 * offline dialog runnable after a three-second pause; a close does nothing. Every UI step goes
 * through runOnUiThread with a runnable that holds this listener and reaches the activity through
 * its activity field. A login response instead queues a backend init callback whose result comes
 * back through the activity's startupHandler.
 */
package com.drarara.android.commons;

import com.drarara.ConnectionListener;
import com.drarara.messaging.model.LoginResponseMsg;

final class DeviceLoginListener implements ConnectionListener {
  final AbsStartupActivity activity;

  DeviceLoginListener(AbsStartupActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onLoginResponse(LoginResponseMsg msg) {
    // Backend initialization is started only after a login response. Its completion is delivered
    // through startupHandler.
    this.activity.backendService.addInitCallback(new OfflineHandlerCallback(this, this.activity.startupHandler));
  }

  @Override
  public final void onReconnecting() {
    AbsStartupActivity.LOGGER.warning("Cannot login because the device seems to be offline...");
    // wait a moment before reporting the offline state on the UI thread
    try {
      // Blocks whichever thread delivered the event for 3000 ms. An interrupt only prints the
      // stack trace and ends the wait early; the offline runnable is still posted.
      Thread.sleep(3000L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    this.activity.runOnUiThread(new OfflineDialogRunnable(this));
  }

  @Override
  public final void onConnected() {
    this.activity.runOnUiThread(new ProceedRunnable(this));
  }

  /**
   * A closed connection triggers no UI change.
   */
  @Override
  public final void onClosed() {
  }

  @Override
  public final void onDisconnected() {
    AbsStartupActivity.LOGGER.warning("Not authenticated.");
    this.activity.runOnUiThread(new AuthFailedRunnable(this));
  }

  @Override
  public final void onError(String message) {
    AbsStartupActivity.LOGGER.severe("Login device error: " + message);
    this.activity.runOnUiThread(new ServerErrorDialogRunnable(this));
  }
}
