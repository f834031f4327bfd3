package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Lists stay null when the server omits them, since no defaults are set here.
 */
public class UserStationOverviewMsg implements Serializable {
    private static final long serialVersionUID = 1L;

    // server/member vars - these must conform to the json structure produced by server API responses

    @Expose
    public List<StationMsg> facebookFriendStations;
    @Expose
    public List<StationMsg> popularStations;
    @Expose
    public List<StationMsg> recommendedStationsByTaste;
    @Expose
    public HashMap<String, List<StationMsg>> otherStationCategories;
    @Expose
    public List<StationMsg> bookmarkedStations;
}
