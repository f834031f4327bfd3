/*
 * Posted to the UI thread by DeviceLoginListener on a successful connection; it moves the
 * listener's startup activity to its initial fragment.
 */
package com.drarara.android.commons;

final class ProceedRunnable
  implements Runnable
{
  final DeviceLoginListener callback;

  ProceedRunnable(DeviceLoginListener callback)
  {
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    AbsStartupActivity.showInitialFragment(this.callback.activity);
  }
}
