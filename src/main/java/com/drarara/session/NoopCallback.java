/*
 * Result callback that ignores its result. SignInCallback uses it when it is given no callback, so
 * its methods need no null checks.
 */
package com.drarara.session;

import com.drarara.ResultCallback;

final class NoopCallback
  extends ResultCallback<Boolean>
{
  NoopCallback(SignInCallback owner, ServerLoginSession source) {
    this.owner = owner;
    this.source = source;
  }
  
  @Override
  public final void handleResult(Boolean result)
  {
  }
  
  final SignInCallback owner;
  final ServerLoginSession source;
}
