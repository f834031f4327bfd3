/*
 * Sends a ConnectionManager PrepareForConnection request. Only when that request succeeds does it
 * run a follow-up action on the owning renderer's control point; a failure goes to
 * UpnpRenderer.reportFailure and the follow-up is dropped.
 */
package com.drarara.streamingClient.upnp;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.ServiceReference;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.connectionmanager.callback.PrepareForConnection;
import org.teleal.cling.support.model.ConnectionInfo.Direction;
import org.teleal.cling.support.model.ProtocolInfo;

final class PrepareConnectionCallback extends PrepareForConnection {
  final UpnpRenderer owner;
  final ActionCallback callback;
  PrepareConnectionCallback(UpnpRenderer owner, Service connectionService,
          ControlPoint controlPoint, ProtocolInfo protocolInfo,
          ServiceReference peerConnectionManager, Direction direction,
          ActionCallback callback) {
    // The fixed 0 fills the peer connection ID argument of the library's PrepareForConnection
    // constructor.
    super(connectionService, controlPoint, protocolInfo,
            peerConnectionManager, 0, direction);
    this.owner = owner;
    this.callback = callback;
  }

  @Override
  public void failure(ActionInvocation invocation,
          UpnpResponse operation, String defaultMsg) {
    UpnpRenderer.reportFailure(defaultMsg);
  }

  @Override
  public void received(ActionInvocation invocation, int avTransportId,
          int rcsId, int protocolInfoId) {
    // The returned AVTransport, rendering-control and protocol-info IDs are not stored; success
    // alone triggers the follow-up.
    owner.controlPoint.execute(callback);
  }
}
