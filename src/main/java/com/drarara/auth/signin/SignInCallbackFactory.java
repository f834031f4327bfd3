/*
 * Public entry point for building the package-private SignInCallback that links a session to a
 * Boolean result callback.
 */
package com.drarara.auth.signin;

import com.drarara.ResultCallback;
import com.drarara.session.LoginSessionBase;
import com.drarara.messaging.model.SignInResponseMsg;

public final class SignInCallbackFactory {
  public static ResultCallback<SignInResponseMsg> create(
      final LoginSessionBase session,
      final ResultCallback<Boolean> callback) {
    return new SignInCallback(session, callback);
  }

}
