package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StationDetailsMsg extends StationMsg {
    private static final long serialVersionUID = 1L;

    @Expose
    public List<SongMsg> nextSongs = new ArrayList<>();

    @Expose
    public ShoutMsg lastShout;

    @Expose
    public Collection<String> listenerNames = new ArrayList<>();

    @Expose
    public int unreadShouts;

    @Expose
    public List<StationMsg> similarStations;

    public StationDetailsMsg(String id) {
        this.id = id;
    }

    public StationDetailsMsg() {
    }

    /**
     * The current song uses one slot even when it is null. For example, 5 with the current song
     * gives at most the current song plus 4 next songs. If nextSongs holds fewer, all of them are
     * returned.
     */
    public List<SongMsg> getStationQueue(boolean includeCurrentSong, int totalItems) {
        int neededCount = totalItems;
        if (includeCurrentSong) {
            neededCount--;
        }
        List<SongMsg> result = new ArrayList<>();
        if (currentSong != null && includeCurrentSong) {
            result.add(currentSong);
        }
        if (nextSongs != null) {
            result.addAll(nextSongs.subList(0, Math.max(0, Math.min(neededCount, nextSongs.size()))));
        }
        return result;
    }
}
