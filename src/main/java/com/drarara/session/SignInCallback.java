/*
 * HTTP callback for a sign-in request. It parses the JSON reply and reports success or failure as
 * a boolean to a result callback. A reply counts as success only when its token starts with oat_
 * and nothing marks it as denied. On success, the user id and token are saved to device data and
 * persisted before true is reported. An I/O error is passed on as an error carrying the exception
 * message.
 */
package com.drarara.session;

import com.drarara.ResultCallback;
import com.drarara.messaging.model.SignInResponseMsg;
import com.drarara.util.ApiUtils;
import com.drarara.util.HttpCallback;
import com.drarara.util.LocalDataStorage;

import java.io.IOException;
import java.io.Serializable;

final class SignInCallback
  extends HttpCallback
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  public SignInCallback(ServerLoginSession source, ResultCallback<Boolean> callback)
  {
    this.source = source;
    // A null callback is replaced by a no-op, so error and success can call it directly.
    if (callback == null) {
      this.callback = new NoopCallback(this, source);
    } else {
      this.callback = callback;
    }
  }
  
  @Override
  public final void error(IOException exception) {
    this.callback.callError(exception.getMessage());
  }
  
  @Override
  public final void success(String responseBody) {
    SignInResponseMsg response = ApiUtils.createGson().fromJson(
      responseBody, SignInResponseMsg.class);
    
    String oatId = response == null ? null : response.token;
    // A null parse result, a missing token, the denial marker token or an access-denied flag each
    // report false.
    if ((oatId == null) || (oatId.equals("AUTHENTICATION DENIED!")) || (response.isAccessDenied())) {
      this.callback.callFinished(false);
      return;
    }
    if (oatId.startsWith("oat_")) {
      LocalDataStorage storage = LocalDataStorage.get();
      storage.getDeviceData().userEmail = response.userId;
      storage.getDeviceData().setToken(oatId);
      storage.persistDeviceData();
      this.callback.callFinished(true);
    } else {
      this.callback.callFinished(false);
    }
  }
  
  final ServerLoginSession source;
  private ResultCallback<Boolean> callback;
}
