/*
 * Handles the reply to a state sync PUT. A successful body is parsed into a server update and
 * applied on the current thread, and then the task's callback, if it has one, gets true. On an I/O
 * failure, only that callback hears of it, with the exception message.
 */
package com.drarara.session;

import com.drarara.messaging.model.ServerStateUpdateMsg;
import com.drarara.util.HttpCallback;

import java.io.IOException;

final class StateUpdateCallback extends HttpCallback
{
  StateUpdateCallback(StateUpdateTask o) {
    this.owner = o;
  }
  
  @Override
  public final void error(IOException exception) {
    if (this.owner.callback != null) {
      this.owner.callback.callError(exception.getMessage());
    }
  }
  
  @Override
  public final void success(String responseBody) {
    ServerStateUpdateMsg update = ServerStateUpdateMsg.fromJson(responseBody);
    this.owner.owner.applyServerUpdate(update, false);
    if (this.owner.callback != null) {
      this.owner.callback.callFinished(true);
    }
  }
  
  final StateUpdateTask owner;
}
