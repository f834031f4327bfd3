/*
 * Turns a SignInResponseMsg into a session sign-in: a null or access-denied response reports false
 * to the caller. Otherwise signInWithTempToken uses the response's user id and token and reports
 * to the same callback, and errors are passed through unchanged.
 */
package com.drarara.auth.signin;

import com.drarara.ResultCallback;
import com.drarara.session.LoginSessionBase;
import com.drarara.messaging.model.SignInResponseMsg;

final class SignInCallback extends ResultCallback<SignInResponseMsg> {

  final LoginSessionBase session;
  final ResultCallback<Boolean> callback;

  SignInCallback(final LoginSessionBase session, final ResultCallback<Boolean> callback) {
    this.session = session;
    this.callback = callback;
  }

  @Override
  public final void handleResult(final SignInResponseMsg response) {
    if ((response == null) || response.isAccessDenied()) {
      callback.callFinished(false);
    } else {
      session.signInWithTempToken(response.userId, response.token, callback);
    }
  }

  @Override
  public final void onError(final String error) {
    callback.callError(error);
  }

}
