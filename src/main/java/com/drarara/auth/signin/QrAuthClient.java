/*
 * Starts QR code sign-in for a device. Each instance gets a random device id prefixed with QR_,
 * and buildQrUrl puts that id in the URL to encode. requestQrToken fetches the message-server list
 * so that ServerListCallback can listen on the hub under the same id.
 */
package com.drarara.auth.signin;

import com.drarara.RequestBuilder;
import com.drarara.ResultCallback;
import com.drarara.session.LoginSessionBase;
import com.drarara.util.ApiUtils;
import com.drarara.util.HttpRequestQueue;
import com.drarara.util.OnAirUrlBuilder;

import java.util.logging.Logger;

public class QrAuthClient {
  static final Logger LOGGER = Logger.getLogger(QrAuthClient.class.getName());

  String deviceId;

  private QrAuthClient() {
    this.deviceId = "QR_" + ApiUtils.randomId(1);
  }

  public static QrAuthClient create() {
    return new QrAuthClient();
  }

  /**
   * The URL carries the device id and a fixed v parameter, so repeated calls on one instance give
   * the same URL.
   */
  public final String buildQrUrl() {
    return OnAirUrlBuilder.fromPath("user")
        .appendSegment("auth_qr")
        .addParam("device_id", this.deviceId)
        .addParam("v", 20140921)
        .toString();
  }

  /**
   * Begin QR authentication
   *
   * @param callback     handles result
   * @param userAccount  current session
   */
  public final void requestQrToken(final ResultCallback<Boolean> callback,
                                   final LoginSessionBase userAccount) {
    HttpRequestQueue.getInstance(false).enqueueGet(RequestBuilder.getMsgServersRequest(),
        new ServerListCallback(this, userAccount, callback));
  }
}
