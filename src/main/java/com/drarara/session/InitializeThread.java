/*
 * Startup step for an already known device id. It sets that id as the session id on the loader's
 * source, then fills the first slot of the pair completer with the source. LoginListener fills the
 * second slot with the login response.
 */
package com.drarara.session;

import com.drarara.util.PairCompleter;

final class InitializeThread
  extends Thread
{
  InitializeThread(LibraryLoader backend, Long deviceId, PairCompleter onReady) {
    this.backend = backend;
    this.deviceId = deviceId;
    this.onReady = onReady;
  }
  
  @Override
  public final void run() {
    this.backend.source.setSessionId(this.deviceId.longValue());
    
    LibraryLoader.LOG.info("Initialize done.");
    this.onReady.setFirst(this.backend.source);
  }
  
  final LibraryLoader backend;
  final Long deviceId;
  final PairCompleter onReady;
}
