/*
 * Groups station lists by category as parsed from server JSON: four fixed categories plus any
 * extra named ones in others. The categories are exposed both as a name list and as a name-to-list
 * map.
 */
package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationsMsg {

    public static final String FOLLOWING_NAME = "following";

    public static final String FRIENDS_NAME = "friends";

    public static final String POPULAR_NAME = "popular";

    public static final String RECOMMENDED_NAME = "recommended";

    // server/member vars - these must conform to the json structure produced by server API responses
    @Expose
    public List<StationMsg> following;
    @Expose
    public List<StationMsg> friends;
    @Expose
    public List<StationMsg> popular;
    @Expose
    public List<StationMsg> recommended;
    @Expose
    public Map<String, List<StationMsg>> others;

    public List<String> getCategoryNames() {
        List<String> result = new ArrayList<>();
        // Fixed names always come first, followed by the keys of others in that map's iteration
        // order, which may repeat a fixed name.
        result.add(FOLLOWING_NAME);
        result.add(FRIENDS_NAME);
        result.add(POPULAR_NAME);
        result.add(RECOMMENDED_NAME);
        if (others != null) {
            result.addAll(others.keySet());
        }
        return result;
    }

    private List<StationMsg> emptyListIfNull(List<StationMsg> stations) {
        // The empty list is new on each call and is not stored back into the field.
        return stations == null ? new ArrayList<StationMsg>() : stations;
    }

    public Map<String, List<StationMsg>> getMap() {
        Map<String, List<StationMsg>> result = new HashMap<>();
        result.put(FOLLOWING_NAME, emptyListIfNull(following));
        result.put(FRIENDS_NAME, emptyListIfNull(friends));
        result.put(POPULAR_NAME, emptyListIfNull(popular));
        result.put(RECOMMENDED_NAME, emptyListIfNull(recommended));
        if (others != null) {
            // Added last, so an others entry under a fixed name replaces that fixed list.
            result.putAll(others);
        }
        return result;
    }
}
