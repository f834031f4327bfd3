/*
 * Runs a UPnP AVTransport Play action on the given service; success keeps the library's handling,
 * while a failure is only logged at severe level through UpnpRenderer's shared logger.
 */
package com.drarara.streamingClient.upnp;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.Play;

final class PlayAfterSetUriCallback extends Play {
  final SetUriCallback owner;

  PlayAfterSetUriCallback(SetUriCallback owner, Service connectionService) {
    super(connectionService);
    this.owner = owner;
  }

  @Override
  public void failure(ActionInvocation invocation, UpnpResponse operation,
          String defaultMsg) {
    UpnpRenderer.log.severe("Error playing on UPnP! " + defaultMsg);
  }

}
