/*
 * Timer task that sends a state sync PUT with a prebuilt URI and body; StateUpdateCallback handles
 * the reply and reads this task's owner and callback. sendStateUpdate runs the task directly when
 * there is a delta and schedules it 5 seconds later when there is not.
 */
package com.drarara.session;

import com.drarara.ResultCallback;
import com.drarara.util.HttpRequestQueue;

import java.util.TimerTask;

final class StateUpdateTask
  extends TimerTask
{
  StateUpdateTask(LocalPlayerBackend owner, String requestUri, String body, ResultCallback callback) {
    this.owner = owner;
    this.requestUri = requestUri;
    this.body = body;
    this.callback = callback;
  }
  
  @Override
  public final void run() {
    HttpRequestQueue.getInstance(false).enqueuePutWithBody(
      this.requestUri, this.body, new StateUpdateCallback(this));
  }
  
  final LocalPlayerBackend owner;
  final String requestUri;
  final String body;
  final ResultCallback callback;
}
