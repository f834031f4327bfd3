/*
 * Receives the login session and the server's login response as a pair and builds the Facebook
 * link URL before login completes. The redirect target is a link_facebook page on the app host
 * that carries the user id. The OAuth dialog URL gets a random state and that redirect, and the
 * result is stored in the response's server config. Only then do the session and the loader state
 * see the response.
 */
package com.drarara.session;

import com.drarara.messaging.IMessageHubConnector;
import com.drarara.messaging.model.LoginResponseMsg;
import com.drarara.player.session.LoginSession;
import com.drarara.util.ApiUtils;
import com.drarara.util.OnAirUrlBuilder;
import com.drarara.util.PairCallback;

final class FacebookLinkConfigurer
  extends PairCallback
{
  FacebookLinkConfigurer(LibraryLoader backend, IMessageHubConnector connector) {
    this.backend = backend;
    this.connector = connector;
  }
  
  @Override
  protected final void onReady(Object first, Object second)
  {
    LoginSession mySession = (LoginSession)first;
    LoginResponseMsg loginResponse = (LoginResponseMsg)second;
    
    LoginResponseMsg.ServerConfig cfg = loginResponse.serverConfig;
    String user = loginResponse.userId;
    
    // The host can be overridden by the com.drarara.sampleapp system property; v carries the same
    // API version as the backend's other requests.
    String jsEncoded = OnAirUrlBuilder.fromUrl(System.getProperty("com.drarara.sampleapp", "https://www.sampleapp.example")).appendPath("user").appendSegment("link_facebook").addParam("local", Boolean.valueOf(true)).addParam("user", user).addParam("v", Integer.valueOf(20140921)).toString();
    
    String state = ApiUtils.randomId(1);
    
    OnAirUrlBuilder fbUrl = OnAirUrlBuilder.fromUrl(System.getProperty("com.drarara.facebook", "https://www.facebook.com") + "/dialog/oauth?client_id=YOUR_FACEBOOK_APP_ID&scope=email,publish_actions");
    
    fbUrl.addParam("state", state);
    fbUrl.addParam("redirect_uri", jsEncoded);
    
    // The link is set before onLogin and the state notification, so both see it in the response
    // they receive.
    cfg.linkFacebookUrl = fbUrl.addParam("access_token", null).toString();
    
    mySession.onLogin(loginResponse, this.connector);
    this.backend.state.onLoginResponse(loginResponse);
  }
  
  final LibraryLoader backend;
  final IMessageHubConnector connector;
}
