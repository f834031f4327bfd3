package com.drarara.session;

import com.drarara.util.PairCompleter;

/**
 * Sets the given device id as the source's session id, then completes the first half of the pair
 * with that source.
 */
final class InitializeThread
  extends Thread
{
  InitializeThread(LibraryLoader o, Long arg1, PairCompleter arg2) {
    this.backend = o;
    this.deviceId = arg1;
    this.onReady = arg2;
  }
  
  @Override
  public final void run() {
    // deviceId must be non-null, or unboxing throws.
    this.backend.source.setSessionId(this.deviceId.longValue());
    
    LibraryLoader.LOG.info("Initialize done.");
    this.onReady.setFirst(this.backend.source);
  }
  
  final LibraryLoader backend;
  final Long deviceId;
  final PairCompleter onReady;
}
