/*
 * Receives connection and login events from the user account login that LoginThread starts. Each
 * event goes first to the thread's optional callback, then to the loader's state. On a login
 * response, the listener also completes the pair: the first slot is filled only when no device id
 * was supplied, and the second slot always gets the response.
 */
package com.drarara.session;

import com.drarara.ConnectionListener;
import com.drarara.messaging.model.LoginResponseMsg;

final class LoginListener
  implements ConnectionListener
{
  LoginListener(LoginThread o) {
    this.owner = o;
  }
  
  @Override
  public final void onDisconnected()
  {
    // On denial neither pair slot is filled here.
    LibraryLoader.LOG.warning("Authentication denied.");
    if (this.owner.callback != null) {
      this.owner.callback.onDisconnected();
    }
    this.owner.backend.state.onDisconnected();
  }
  
  @Override
  public final void onLoginResponse(LoginResponseMsg response) {
    LibraryLoader.LOG.info("Login done.");
    
    // Only when no device id was given does the device id from the server become the session id;
    // with a given id, this method leaves the first slot untouched.
    if (this.owner.deviceId == null) {
      this.owner.backend.source.setSessionId(response.deviceId);
      this.owner.onReady.setFirst(this.owner.backend.source);
    }
    if (this.owner.callback != null) {
      this.owner.callback.onLoginResponse(response);
    }
    this.owner.onReady.setSecond(response);
  }
  
  @Override
  public final void onError(String message) {
    LibraryLoader.LOG.severe("Error logging in:" + message);
    if (this.owner.callback != null) {
      this.owner.callback.onError(message);
    }
    this.owner.backend.state.onError(message);
  }
  
  @Override
  public final void onConnected() {
    LibraryLoader.LOG.info("First start..");
    if (this.owner.callback != null) {
      this.owner.callback.onConnected();
    }
    this.owner.backend.state.onConnected();
  }
  
  @Override
  public final void onClosed() {
    LibraryLoader.LOG.info("Login started...");
    if (this.owner.callback != null) {
      this.owner.callback.onClosed();
    }
    this.owner.backend.state.onClosed();
  }
  
  @Override
  public final void onReconnecting() {
    LibraryLoader.LOG.warning("We are offline!");
    if (this.owner.callback != null) {
      this.owner.callback.onReconnecting();
    }
    this.owner.backend.state.onReconnecting();
  }
  
  final LoginThread owner;
}
