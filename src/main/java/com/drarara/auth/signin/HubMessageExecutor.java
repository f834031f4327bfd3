/*
 * Handles each message from the messaging hub during QR sign-in: it decodes the content as a
 * SignInResponseMsg. Once a token is present, it disconnects the hub and passes the response to a
 * SignInCallback built from the waiting account and callback.
 */
package com.drarara.auth.signin;

import com.drarara.logging.LogFormatter;
import com.drarara.messaging.IMessageExecutor;
import com.drarara.messaging.OnAirMessageHubConnector;
import com.drarara.messaging.model.SignInResponseMsg;
import com.drarara.util.ApiUtils;

final class HubMessageExecutor implements IMessageExecutor {
  final ServerListCallback serverListCallback;
  final OnAirMessageHubConnector connector;

  HubMessageExecutor(ServerListCallback serverListCallback, OnAirMessageHubConnector connector) {
    this.serverListCallback = serverListCallback;
    this.connector = connector;
  }

  @Override
  public final void releaseReferences() {
    // nothing to do here
  }

  @Override
  public final void executeMessage(String content, Long msgId) {
    try {
      SignInResponseMsg token = ApiUtils.createGson()
          .fromJson(content, SignInResponseMsg.class);
      // A message with no token only logs a warning and leaves the connection open, so a later
      // message can still carry the token; decoding failures are caught and logged with the raw
      // content.
      if ((token == null) || (token.token == null)) {
        QrAuthClient.LOGGER.warning("Error logging on: " + (token == null ? null : token.error));
      } else {
        connector.disconnect();
        SignInCallbackFactory.create(serverListCallback.userAccount,
            serverListCallback.callback).callFinished(token);
      }
    } catch (Exception exc) {
      LogFormatter.logSevere(QrAuthClient.LOGGER, exc,
          "Error decoding message (QR token retrieval): " + content);
    }
  }
}
