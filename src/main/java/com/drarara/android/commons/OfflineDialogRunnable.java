package com.drarara.android.commons;

import com.drarara.android.commons.dialogs.OfflineDialogFragment;

/**
 * Reports the offline state to the user, or retries the login when no dialog can be shown.
 */
final class OfflineDialogRunnable
  implements Runnable
{
  final DeviceLoginListener callback;

  OfflineDialogRunnable(DeviceLoginListener callback)
  {
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    // While the activity is paused no dialog is shown, and the login is retried on resume instead.
    if (this.callback.activity.isPaused())
    {
      AbsStartupActivity.markResumePending(this.callback.activity);
      return;
    }
    OfflineDialogFragment.newInstance().show(this.callback.activity.getSupportFragmentManager(), OfflineDialogFragment.TAG);
  }
}
