/*
 * DeviceLoginListener adds this callback to the backend's init callbacks once a login response
 * arrives. The handler is passed to AsyncCallback; handleResult ignores the result value and only
 * tells the listener's activity that the backend is ready.
 */
package com.drarara.android.commons;

import android.os.Handler;

import com.drarara.android.commons.playerui.AsyncCallback;

final class OfflineHandlerCallback extends AsyncCallback {
  final DeviceLoginListener callback;

  OfflineHandlerCallback(DeviceLoginListener callback, Handler handler) {
    super(handler);
    this.callback = callback;
  }

  @Override
  public final void handleResult(Object result) {
    this.callback.activity.onBackendReady();
  }
}
