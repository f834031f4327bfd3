/*
 * Wraps a startup result callback. Every outcome goes first to the activity's loginCallback, then
 * to the optional wrapped callback, and is then recorded as an analytics event in the startup
 * category with the stored action and label. A success value is read as a Boolean and tracked as 1
 * or 0; an error string is forwarded as it is and tracked as 0.
 */
package com.drarara.android.commons;

import com.drarara.ResultCallback;

final class StartupCallbackWrapper extends ResultCallback {
  final AbsStartupActivity activity;
  final ResultCallback callback;
  /**
   * gaAction and gaLabel are passed unchanged as the action and label of every tracked event.
   */
  final int gaAction;
  final int gaLabel;

  StartupCallbackWrapper(AbsStartupActivity activity, ResultCallback callback, int gaAction, int gaLabel) {
    this.activity = activity;
    this.callback = callback;
    this.gaAction = gaAction;
    this.gaLabel = gaLabel;
  }

  @Override
  public final void handleResult(Object value) {
    // The value must be a Boolean, or this cast throws ClassCastException. A null value passes the
    // cast but fails at booleanValue below, after both callbacks have already received it.
    Boolean result = (Boolean) value;
    this.activity.loginCallback.callFinished(result);
    if (this.callback != null) {
      this.callback.callFinished(result);
    }
    // Example: a true result is tracked with value 1 and a false one with 0, so successes and
    // failures can be counted separately.
    trackEvent(this.gaAction, this.gaLabel, result.booleanValue() ? 1L : 0L);
  }

  @Override
  public final void onError(String error) {
    this.activity.loginCallback.callError(error);
    if (this.callback != null) {
      this.callback.callError(error);
    }
    trackEvent(this.gaAction, this.gaLabel, 0L);
  }

  private void trackEvent(int action, int label, long value) {
    // The activity's application must be an OnAirAndroidApplication, otherwise this cast throws
    // ClassCastException.
    OnAirAndroidApplication app = (OnAirAndroidApplication)this.activity.getApplication();
    app.trackEventWithValue(StringResources.ga_category_startup, action, label, value);
  }
}
