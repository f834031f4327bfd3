package com.drarara.android.commons;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.drarara.android.commons.backend.BackendBinder;

/**
 * Binds an OnAirActivity to the backend service.
 */
final class OnAirServiceConnection
  implements ServiceConnection
{
  final OnAirActivity activity;

  OnAirServiceConnection(OnAirActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    OnAirActivity.markBound(this.activity);
    // Assumes the binder is a BackendBinder. Binding to any other service fails here with
    // ClassCastException.
    this.activity.backendService = ((BackendBinder)binder).getService();
    // A bound activity that is not paused has the services running, also when it was resumed
    // before the binding finished.
    if (!this.activity.isPaused()) {
      this.activity.backendService.resumeServices();
    }
    // Runs only after backendService is set, because onAuthenticated may use it.
    this.activity.onAuthenticated();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // Only logs. backendService keeps its old value.
    OnAirActivity.LOGGER.warning("Service disconnected when trying to bind " + this.activity.getClass().getSimpleName());
  }
}
