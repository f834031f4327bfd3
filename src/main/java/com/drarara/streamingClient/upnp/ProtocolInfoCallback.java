/*
 * Middle query of the chain: asks the ConnectionManager service for protocol info, then starts
 * PositionInfoCallback on the renderer's AVTransport service. It passes itself so that step can
 * reach the renderer and the stored action.
 */
package com.drarara.streamingClient.upnp;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.connectionmanager.callback.GetProtocolInfo;
import org.teleal.cling.support.model.ProtocolInfos;

final class ProtocolInfoCallback extends GetProtocolInfo {
  final TransportInfoCallback owner;

  ProtocolInfoCallback(TransportInfoCallback current, Service connectionService) {
    super(connectionService);
    this.owner = current;
  }

  @Override
  public void received(ActionInvocation invocation,
          ProtocolInfos sinkProtocolInfos,
          ProtocolInfos sourceProtocolInfos) {
    // Neither protocol list is inspected; any successful reply moves the chain on.
    owner.owner.controlPoint.execute(new PositionInfoCallback(this,
            owner.owner.avTransportService));
  }

  @Override
  public void failure(ActionInvocation invocation, UpnpResponse operation,
          String defaultMsg) {
    owner.owner.reportFailure(defaultMsg);
  }
}
