/*
 * Carries a station summary parsed by Gson from server JSON, and can be promoted to the detailed
 * station message type.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StationMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    public SongMsg currentSong;

    @Expose
    public String displayName;

    @Expose
    public Integer followingCount;

    @Expose
    public String id;

    @Expose
    public Boolean isFollowing;

    @Expose
    public Integer listenerCount;

    @Expose
    public Byte similarityPercent;

    @Expose
    public String stationPictureUrl;

    @Expose
    public String stationDescriptor;

    public StationDetailsMsg toDetailsMsg() {
        // Each summary field is copied by reference. Detail-only fields keep their
        // StationDetailsMsg defaults: empty nextSongs and listenerNames, null lastShout and
        // similarStations, and zero unreadShouts.
        StationDetailsMsg result = new StationDetailsMsg();
        result.currentSong = currentSong;
        result.displayName = displayName;
        result.followingCount = followingCount;
        result.id = id;
        result.isFollowing = isFollowing;
        result.listenerCount = listenerCount;
        result.similarityPercent = similarityPercent;
        result.stationDescriptor = stationDescriptor;
        result.stationPictureUrl = stationPictureUrl;
        return result;
    }
}
