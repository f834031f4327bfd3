/*
 * Turns player events into user feedback for a logged-in activity: messages and errors through
 * MessageHelper, an auto-dismissing offline dialog, and state refreshes. The activity is held only
 * through a WeakReference, so this callback does not keep it from being garbage collected, and
 * every message uses the application context instead.
 */
package com.drarara.android.commons;

import android.content.Context;

import com.drarara.android.commons.dialogs.OfflineAutoDismissDialogFragment;
import com.drarara.android.commons.playerui.MessageHelper;
import com.drarara.player.state.PlayerEventAdapter;

import java.lang.ref.WeakReference;

final class LoggedInCallback extends PlayerEventAdapter {
  private WeakReference<LoggedInActivity> activityRef;
  /**
   * Captured once in the constructor; unlike the activity, the application context stays usable
   * after the activity is gone.
   */
  private Context appContext;

  public LoggedInCallback(LoggedInActivity activity) {
    this.activityRef = new WeakReference<>(activity);
    this.appContext = activity.getApplicationContext();
  }

  @Override
  public final void onUrl(String message) {
    MessageHelper.showMessage(this.appContext, message);
  }

  @Override
  public final void onReset() {
    LoggedInActivity activity = this.activityRef.get();
    // Showing a dialog fragment needs a live activity in the foreground. When the activity has
    // been collected, is finishing or is paused, the reset is reported as an error message through
    // the application context instead.
    if ((activity == null) || (activity.isFinishing()) || (activity.isPaused())) {
      MessageHelper.showError(this.appContext, StringResources.error_connecting_to_the_internet);
      return;
    }
    OfflineAutoDismissDialogFragment.newInstance().show(activity.getSupportFragmentManager(), OfflineAutoDismissDialogFragment.TAG);
  }

  @Override
  public final void onLoadingChanged(boolean loggedOut) {
    // Only true shows the remote-device logout message; false is ignored.
    if (loggedOut) {
      MessageHelper.showMessage(this.appContext, StringResources.remote_device_logout);
    }
  }

  @Override
  public final void onActiveChanged(boolean active) {
    LoggedInActivity activity = this.activityRef.get();
    // The activity may already have been collected, in which case the change is dropped.
    if (activity != null) {
      activity.updateState();
    }
  }
}
