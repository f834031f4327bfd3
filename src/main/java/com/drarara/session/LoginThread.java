/*
 * Thread that starts the login of the loader source's user account. It passes a LoginListener that
 * reads this thread's backend, optional callback, device id and pair completer. Login results
 * reach the rest of the code only through that listener.
 */
package com.drarara.session;

import com.drarara.ConnectionListener;
import com.drarara.util.PairCompleter;

final class LoginThread
  extends Thread
{
  LoginThread(LibraryLoader backend, ConnectionListener callback, Long deviceId, PairCompleter onReady) {
    this.backend = backend;
    this.callback = callback;
    this.deviceId = deviceId;
    this.onReady = onReady;
  }
  
  @Override
  public final void run() {
    LibraryLoader.LOG.info("Logging in SampleApp with server");
    
    this.backend.source.getUserAccount().login(false, new LoginListener(this));
  }
  
  final LibraryLoader backend;
  final ConnectionListener callback;
  final Long deviceId;
  final PairCompleter onReady;
}
