package com.drarara.android.commons;

/**
 * Continues startup into the app once connected. It is posted with runOnUiThread.
 */
final class ProceedRunnable
  implements Runnable
{
  final LoginCallback2 callback;

  ProceedRunnable(LoginCallback2 callback)
  {
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    AbsStartupActivity.showInitialFragment(this.callback.activity);
  }
}
