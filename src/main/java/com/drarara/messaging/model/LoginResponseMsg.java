/*
 * Packs what a client receives at login: server URLs, channel tokens, device id, error text, user
 * id, nested server and UI config, a state update and the message-server list. It converts to and
 * from JSON with the Gson from ApiUtils. Three status flags are private boxed Booleans whose
 * getters treat null as false. Serializing logs a severe message when the JSON text does not end
 * in a closing brace and, at FINE level, logs the JSON or an excerpt of it.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;
import com.drarara.util.ApiUtils;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * message to transmit configuration information to the client on login.
 */
public class LoginResponseMsg implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(LoginResponseMsg.class.getName());

    @Expose
    public String messageServerUrl;

    @Expose
    public String userImageUrl;

    @Expose
    public String channelToken;

    @Expose
    public String relayChannelToken;

    @Expose
    public long deviceId;

    @Expose
    public String error;

    @Expose
    public String userId;

    @Expose
    private Boolean firstStart;

    @Expose
    private Boolean accessDenied;

    @Expose
    private Boolean isTempUser;

    @Expose
    public ServerConfig serverConfig;

    @Expose
    public UIConfig uiConfig;

    @Expose
    public ServerStateUpdateMsg stateUpdate;

    @Expose
    public MessageServersMsg messageServers;

    public LoginResponseMsg() {
        // Only serverConfig is created up front; uiConfig, stateUpdate and messageServers stay
        // null until set.
        this.serverConfig = new ServerConfig();
    }

    public static LoginResponseMsg fromJson(String json) {
        return ApiUtils.createGson().fromJson(json, LoginResponseMsg.class);
    }

    public String toJSon() {
        final String json = ApiUtils.createGson().toJson(this);
        // A result not ending in a closing brace is logged with its last 50 characters, or all of
        // it when shorter.
        if (!json.endsWith("}")) {
            String jsonEndingStr = (json.length() < 50 ? json : json.substring(json.length()-50, json.length()));
            logger.severe("ERROR serializing LoginResponseMessage to JSon! end of json = " + jsonEndingStr);
        }
        if (logger.isLoggable(Level.FINE)) {
            // Short JSON is logged whole; a 3000-character result logs "3000 / ", characters 0 to
            // 499, a marker, then characters 2500 to 2999.
            if (json.length() < 2000) {
                logger.fine("LoginResponseMsg = " + json);
            } else {
                logger.fine("LoginResponseMsg = " + json.length() + " / " + json.substring(0, 500) + "  <.....>  " + json.substring(json.length()-500));
            }
        }
        return json;
    }

    public void setIsTempUser(Boolean tempUser) {
        this.isTempUser = tempUser;

    }

    public boolean isTempUser() {
        return isTempUser != null && isTempUser.booleanValue();
    }

    public void setAccessDenied(Boolean accessDenied) {
       this.accessDenied = accessDenied;
    }

    public boolean isAccessDenied() {
       return accessDenied != null && accessDenied.booleanValue();
    }

    public void setFirstStart(Boolean value) {
        this.firstStart = value;
    }

    public boolean isFirstStart() {
        return this.firstStart != null && this.firstStart.booleanValue();
    }

    public static class ServerConfig {

        @Expose
        @Deprecated
        public Boolean filesSupported;

        @Expose
        public String loginFacebookUrl;
        @Expose
        public String linkFacebookUrl;
        @Expose
        public String loginGoogleUrl;

    }

    public static class UIConfig {

        /**
         * if local file import is supported
         */
        @Expose
        public Boolean localFileImportSupported;

        @Expose
        public Boolean sortByTitle;

        @Expose
        public Boolean sortByTime;

        @Expose
        public Boolean sortOnSearchResult;

    }
}
