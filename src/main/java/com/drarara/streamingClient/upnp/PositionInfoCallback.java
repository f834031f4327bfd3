/*
 * Last query of the chain begun by TransportInfoCallback: it asks the AVTransport service for
 * position info, then runs the action stored on that TransportInfoCallback through the renderer's
 * control point. A failure goes to the renderer's reportFailure, and the stored action then never
 * runs.
 */
package com.drarara.streamingClient.upnp;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.model.PositionInfo;

final class PositionInfoCallback extends GetPositionInfo {
  final ProtocolInfoCallback owner;

  PositionInfoCallback(ProtocolInfoCallback current,
          Service connectionService) {
    super(connectionService);
    this.owner = current;
  }

  @Override
  public void received(ActionInvocation invocation, PositionInfo positionInfo) {
    owner.owner.owner.controlPoint.execute(owner.owner.callback);
  }

  @Override
  public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    owner.owner.owner.reportFailure(defaultMsg);
  }
}
