/*
 * Turns an I/O failure of an HTTP request into a call to the owning backend's onConnectionError,
 * which resets the frontend.
 */
package com.drarara.session;

import com.drarara.util.HttpCallback;

import java.io.IOException;

final class ConnectionErrorHandler
  extends HttpCallback
{
  ConnectionErrorHandler(LocalPlayerBackend o) {
    this.owner = o;
  }
  
  @Override
  public final void error(IOException e) {
    this.owner.onConnectionError();
  }
  
  final LocalPlayerBackend owner;
}
