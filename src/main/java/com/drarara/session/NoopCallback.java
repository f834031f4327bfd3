package com.drarara.session;

import com.drarara.ResultCallback;

/**
 * Default callback for sign-in without a caller callback. It ignores the result.
 */
final class NoopCallback
  extends ResultCallback<Boolean>
{
  NoopCallback(SignInCallback o, ServerLoginSession arg2) {
    this.owner = o;
    this.source = arg2;
  }
  
  @Override
  public final void handleResult(Boolean arg)
  {
  }
  
  final SignInCallback owner;
  final ServerLoginSession source;
}
