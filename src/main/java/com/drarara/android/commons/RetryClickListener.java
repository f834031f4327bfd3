/*
 * Handles the retry button of the server error dialog. It dismisses the dialog and registers the
 * activity's onLoginCallback as a logout callback on the backend service, reaching the activity
 * through the runnable's login listener.
 */
package com.drarara.android.commons;

import android.content.DialogInterface;

final class RetryClickListener
  implements DialogInterface.OnClickListener
{
  final ServerErrorDialogRunnable runnable;

  RetryClickListener(ServerErrorDialogRunnable runnable)
  {
    this.runnable = runnable;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.runnable.callback.activity.backendService.addLogoutCallback(this.runnable.callback.activity.onLoginCallback);
  }
}
