/*
 * Run on the UI thread after a login error. It builds a non-cancelable dialog with the server
 * error title and message, a retry button handled by RetryClickListener and a close button handled
 * by CloseClickListener; both listeners reach the activity again through this runnable's callback
 * field.
 */
package com.drarara.android.commons;

import com.drarara.android.commons.ui.dialogs.HoloDialog;

final class ServerErrorDialogRunnable
  implements Runnable
{
  final DeviceLoginListener callback;

  ServerErrorDialogRunnable(DeviceLoginListener callback)
  {
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    HoloDialog dialog = HoloDialog.newNotCancelableInstance(this.callback.activity, StringResources.server_error_dlg_title, StringResources.server_error_dlg_msg);
    dialog.setPositiveButton(StringResources.retry, new RetryClickListener(this));
    dialog.setNegativeButton(StringResources.close, new CloseClickListener(this));
    // The dialog is built in any case, but it is shown only while the activity's destroyed flag is
    // false, because a dialog needs a live activity window.
    if (!this.callback.activity.destroyed)
      dialog.show();
  }
}
