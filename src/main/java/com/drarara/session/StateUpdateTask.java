package com.drarara.session;

import com.drarara.ResultCallback;
import com.drarara.util.HttpRequestQueue;

import java.util.TimerTask;

/**
 * Runs either immediately or from a Timer. Either way it only enqueues the PUT, using
 * getInstance(false) where the backend does not.
 */
final class StateUpdateTask
  extends TimerTask
{
  StateUpdateTask(LocalPlayerBackend o, String arg1, String arg2, ResultCallback arg3) {
    this.owner = o;
    // Holds the full request URI, not only its parameters.
    this.queryParams = arg1;
    this.body = arg2;
    this.callback = arg3;
  }
  
  @Override
  public final void run() {
    HttpRequestQueue.getInstance(false).enqueuePutWithBody(
      this.queryParams, this.body, new StateUpdateCallback(this));
  }
  
  final LocalPlayerBackend owner;
  final String queryParams;
  final String body;
  final ResultCallback callback;
}
