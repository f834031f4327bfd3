/*
 * Receives the Boolean sign-in result for the startup screen, and both the result and error paths
 * first dismiss the auth dialog. True restarts authentication with the splash, false posts a
 * WrongCredentialsTask to the UI thread, and an error is shown as a toast and logged.
 */
package com.drarara.android.commons;

import android.app.Activity;

import com.drarara.android.commons.playerui.AsyncCallback;
import com.drarara.android.commons.playerui.MessageHelper;

final class LoginCallback extends AsyncCallback<Boolean> {
  final AbsStartupActivity startupActivity;

  LoginCallback(AbsStartupActivity startupActivity, Activity activity) {
    super(activity);
    this.startupActivity = startupActivity;
  }

  @Override
  public final void handleResult(final Boolean result) {
    startupActivity.dismissAuthDialog();
    if (result) {
      this.startupActivity.startAuthentication(true);
    } else {
      this.startupActivity.runOnUiThread(new WrongCredentialsTask(this));
    }
  }

  @Override
  public final void onError(final String result) {
    startupActivity.dismissAuthDialog();
    MessageHelper.showToast(this.startupActivity, result);
    AbsStartupActivity.LOGGER.severe("Login failed: " + result);
  }
}
