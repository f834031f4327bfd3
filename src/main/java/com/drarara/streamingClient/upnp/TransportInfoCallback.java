/*
 * Starts a three-query chain on a renderer: transport info here, then protocol info, then position
 * info, after which the stored action runs on the renderer's control point. Each step only checks
 * that its query succeeds, and any failure is reported and ends the chain.
 */
package com.drarara.streamingClient.upnp;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.model.TransportInfo;

final class TransportInfoCallback extends GetTransportInfo {
  final UpnpRenderer owner;
  final ActionCallback callback;

  TransportInfoCallback(UpnpRenderer owner, Service connectionService, ActionCallback callback) {
    super(connectionService);
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void received(ActionInvocation invocation, TransportInfo transportInfo) {
    owner.controlPoint.execute(new ProtocolInfoCallback(this, owner.connectionService));
  }

  @Override
  public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    UpnpRenderer.reportFailure(defaultMsg);
  }
}
