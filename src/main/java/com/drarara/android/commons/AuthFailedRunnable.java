/*
 * Logs a warning and returns the login listener's startup activity to its initial fragment;
 * DeviceLoginListener posts it to the UI thread when the connection reports it is disconnected.
 */
package com.drarara.android.commons;

final class AuthFailedRunnable
  implements Runnable
{
  final DeviceLoginListener callback;

  AuthFailedRunnable(DeviceLoginListener callback)
  {
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    AbsStartupActivity.LOGGER.warning("Authentication failed...");
    AbsStartupActivity.showInitialFragment(this.callback.activity);
  }
}
