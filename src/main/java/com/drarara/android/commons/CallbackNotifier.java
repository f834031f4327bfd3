/*
 * Passes the activity's backend service to every callback queued in the activity's pendingTasks,
 * in iteration order, then empties that collection so no callback is called again on a later run.
 */
package com.drarara.android.commons;

import java.util.Iterator;

import com.drarara.ResultCallback;

final class CallbackNotifier
  implements Runnable
{
  final OnAirActivity activity;

  CallbackNotifier(OnAirActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    Iterator iterator = this.activity.pendingTasks.iterator();
    while (true)
    {
      if (iterator.hasNext())
      {
        ResultCallback callback = (ResultCallback)iterator.next();
        callback.callFinished(this.activity.backendService);
        continue;
      }
      // The collection is cleared only after the loop has finished, so an exception from any
      // callback leaves every queued callback in place.
      this.activity.pendingTasks.clear();
      return;
    }
  }
}
