/*
 * Assigns each device one message server by hashing its channel id into the URL list, skipping
 * empty and offline entries, and builds that server's channel URL. markMessageServerOffline
 * records a device's current server as offline, which moves later lookups for every device hashed
 * there to another entry. Offline servers met along a device's path can be listed back as full
 * URLs through a callback during selection. The JSON form is cached in a transient field and
 * cleared when the offline list changes.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;
import com.drarara.util.ApiUtils;
import com.drarara.util.OnAirUrlBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class MessageServersMsg {

    private static final Logger logger = Logger.getLogger(MessageServersMsg.class.getName());

    /**
     * The default constructor fills this many null slots, so size() is 0 until slots are set, and
     * the slot count decides where each hash lands.
     */
    public static final int MESSAGE_SERVER_COUNT = 100;
    public static final String DEVICE_CHANNEL_PREFIX = "D_";
    public static final String STATION_CHANNEL_PREFIX = "S_";

    @Expose
    public List<String> messageServerUrls;

    @Expose
    public List<String> offlineServerUrls;

    private transient String jsonCache;

    public MessageServersMsg() {
        messageServerUrls = new ArrayList<String>();
        for (int i = 0; i < MESSAGE_SERVER_COUNT; ++i) {
            messageServerUrls.add(null);
        }
    }

    public MessageServersMsg(List<String> serverUrls) {
        // The list is copied, so later changes to the argument do not reach this message; a null
        // argument throws.
        this.messageServerUrls = new ArrayList<String>(serverUrls.size());
        this.messageServerUrls.addAll(serverUrls);
    }

    public String getMessageServerUrl(String targetDeviceId, String userId, boolean supportsComet) {
        // With no handler, offline servers are skipped without being reported.
        final String c_msgServerUrl = getMessageServer(targetDeviceId, null);
        return getFullMsgServerUrl(c_msgServerUrl, targetDeviceId, userId, supportsComet);
    }

    public boolean allServersOnline() {
        return (offlineServerUrls == null || offlineServerUrls.isEmpty());
    }

    public MessageServersMsg(MessageServersMsg that) {
        // Copies both lists and reuses the cached JSON string.
        this(that.messageServerUrls);
        if (that.offlineServerUrls != null) {
            this.offlineServerUrls = new ArrayList<String>();
            this.offlineServerUrls.addAll(that.offlineServerUrls);
        }
        this.jsonCache = that.jsonCache;
    }

    /**
     * callback when finding an offline server.
     */
    public static interface OfflineMsgServerHandler {

        public void handleOfflineServer(String msgServer);
    }

    private final String getFullMsgServerUrl(String msgServerUrl, String targetDeviceId, String userId, boolean supportsComet) {
        // Returns null when no server could be chosen.
        if (msgServerUrl == null) return null;

        OnAirUrlBuilder urlBuilder = OnAirUrlBuilder.fromUrl(msgServerUrl);
        // Builds the server URL with a channel path and a device_id parameter; user is added only
        // when given, and streaming_comet only with a user and comet support.
        urlBuilder.appendPath("channel");
        urlBuilder.addParam("device_id", targetDeviceId);

        // user auth info
        if (userId != null) {
            urlBuilder.addParam("user", userId);
            if (supportsComet) {
                urlBuilder.addParam("streaming_comet", Boolean.valueOf(supportsComet));
            }
        }

        return urlBuilder.toString();
    }

    public void markMessageServerOffline(String targetDeviceId) {
        // A null device id is ignored.
        if (targetDeviceId == null) return;

        // The cache is cleared because the offline list is about to change.
        jsonCache = null;
        // the server currently assigned to this device is the one marked offline
        String messageServer = getMessageServer(targetDeviceId, null);
        // Logs when no server could be chosen for this device.
        if (messageServer == null || messageServer.equals("")) {
            logger.severe("tried to mark offline server as offline.");
        }

        if (offlineServerUrls == null) {
            offlineServerUrls = new ArrayList<String>();
        }

        if (!offlineServerUrls.contains(messageServer)) {
            offlineServerUrls.add(messageServer);
        }
    }

    public List<String> getOfflineMessageServersForDevice(String targetDeviceId, String userId, boolean supportsComet) {
        // Returns null when no server is marked offline.
        if (offlineServerUrls == null || offlineServerUrls.isEmpty()) return null;

        final List<String> offlineServers = new ArrayList<String>();
        // Selection runs here only for its callback, which collects the offline servers met before
        // a live one; the chosen server itself is discarded.
        getMessageServer(targetDeviceId, new OfflineMsgServerHandler() {
            @Override
            public void handleOfflineServer(String msgServerUrl) {
                offlineServers.add(msgServerUrl);
            }
        });
        // Returns null when this device's path met no offline server.
        if (offlineServers.isEmpty()) return null;
        final List<String> result = new ArrayList<String>();
        for (String offlineServer : offlineServers) {
            result.add(getFullMsgServerUrl(offlineServer, targetDeviceId, userId, supportsComet));
        }

        return result;
    }

    public String getChannelIdForDevice(String targetDeviceId) {
        final String c_devChannelPrefix = DEVICE_CHANNEL_PREFIX;
        final String c_channelId = c_devChannelPrefix + targetDeviceId;
        return c_channelId;
    }

    public String getMessageServer(String targetDeviceId, OfflineMsgServerHandler offlineHandler) {
        if (targetDeviceId == null) return null;

        final String c_channelId = getChannelIdForDevice(targetDeviceId);
        final List<String> c_messageServerUrls = new ArrayList<String>();
        final List<String> c_offlineServerUrls = offlineServerUrls;
        final List<String> c_msgServers = this.messageServerUrls;
        c_messageServerUrls.addAll(c_msgServers);

        // Example: a selector of 7 with 3 candidates picks index 1; if that entry is removed, 7 %
        // 2 = 1 picks again, so each channel always follows the same path through the list.
        final int msgServerSelector = Math.abs(c_channelId.hashCode());

        // pick a server by channel hash, skipping invalid and offline entries
        while (!c_messageServerUrls.isEmpty()) {
            // The absolute value is taken again because Math.abs of Integer.MIN_VALUE stays
            // negative, which could give a negative remainder.
            final int chosenServerIndex = Math.abs(msgServerSelector % c_messageServerUrls.size());
            final String chosenServer = c_messageServerUrls.get(chosenServerIndex);
            if (!isValidMsgServerUrl(chosenServer)) {
                // Removing from the local copy shrinks the list, so the next pass may land on a
                // different index without changing the stored URLs.
                c_messageServerUrls.remove(chosenServerIndex);
                continue;
            }
            if (c_offlineServerUrls != null && c_offlineServerUrls.contains(chosenServer)) {
                if (offlineHandler != null) {
                    offlineHandler.handleOfflineServer(chosenServer);
                }
                c_messageServerUrls.remove(chosenServerIndex);
                continue;
            }

            return chosenServer;
        }

        // Reached only when every entry was empty or offline.
        logger.severe("NO MSG SERVER TO CHOOSE FROM!!");
        return null;
    }

    public static final boolean isValidMsgServerUrl(String serverUrl) {
        return serverUrl != null && serverUrl.length() != 0;
    }

    public MessageServersMsg copy() {
        return new MessageServersMsg(this);
    }

    
    public int size() {
        // Counts non-null, non-empty entries rather than the list length.
        if (messageServerUrls == null) return 0;
        int count = 0;
        for (String msgServer : this.messageServerUrls) {
            if (msgServer != null && msgServer.length() > 0) {
                ++count;
            }
        }
        return count;
    }
    
    @Override
    public String toString() {
        return toJson();
    }

    public String toJson() {
        // The JSON is built on first call and reused; later changes to the URL list are not seen
        // unless markMessageServerOffline clears the cache.
        if (jsonCache == null) {

            final List<String> c_messgeServerUrls = messageServerUrls;
            // A null URL list yields "null" without caching it.
            if (c_messgeServerUrls == null) return "null";

            jsonCache = ApiUtils.createGson().toJson(this);
        }

        return jsonCache;
    }

}
