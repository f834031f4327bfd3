/*
 * Handles the close button of the server error dialog: it dismisses the dialog and finishes the
 * activity reached through the runnable's login listener.
 */
package com.drarara.android.commons;

import android.content.DialogInterface;

final class CloseClickListener
  implements DialogInterface.OnClickListener
{
  final ServerErrorDialogRunnable runnable;

  CloseClickListener(ServerErrorDialogRunnable runnable)
  {
    this.runnable = runnable;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.runnable.callback.activity.finish();
  }
}
