/*
 * Handles the message-server list response for QR sign-in: it decodes the servers, opens a hub
 * connection under the client's device id, and hands that connection and this object to a
 * HubMessageExecutor. The account and the caller's callback are kept here so the executor can
 * finish sign-in when a token arrives.
 */
package com.drarara.auth.signin;

import com.drarara.ResultCallback;
import com.drarara.session.LoginSessionBase;
import com.drarara.messaging.OnAirMessageHubConnector;
import com.drarara.messaging.model.MessageServersMsg;
import com.drarara.util.ApiUtils;
import com.drarara.util.HttpCallback;

final class ServerListCallback extends HttpCallback {
  final QrAuthClient client;
  final LoginSessionBase userAccount;
  final ResultCallback<Boolean> callback;

  ServerListCallback(final QrAuthClient client, final LoginSessionBase userAccount,
                     final ResultCallback<Boolean> callback) {
    this.client = client;
    this.userAccount = userAccount;
    this.callback = callback;
  }


  @Override
  public final void success(final String content) {
    final MessageServersMsg servers = ApiUtils.createGson()
        .fromJson(content, MessageServersMsg.class);
    final OnAirMessageHubConnector connector =
        new OnAirMessageHubConnector(client.deviceId, servers, false);
    connector.connect(new HubMessageExecutor(this, connector));
  }
}
