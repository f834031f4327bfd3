package com.drarara.messaging.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Payload added to a control message to add additional song information.
 */
public class PlaySongPayload implements Serializable {


    private static final long serialVersionUID = 1L;

    /**
     * Song information related to the song that is to be played.
     */
    @Expose
    public SongMsg songData;

    /**
     * Shadow Queue belonging to this song.
     */
    @Expose
    public List<Long> shadowQueue;

    /**
     * Position information related where in the queue this song resides.
     */
    @Expose
    public Integer queueIndex;

    /**
     * State Update as a delta to be applied to the current player state.
     */
    @Expose
    public PlayerStateDeltaMsg playerStateUpdate;

    public PlaySongPayload() {
    }

    /**
     * Leaves playerStateUpdate null; that field is only set by direct assignment. The shadowQueue
     * list is stored as given, not copied.
     */
    public PlaySongPayload(SongMsg songData, List<Long> shadowQueue, Integer queueIndex) {
        this.songData = songData;
        this.shadowQueue = shadowQueue;
        this.queueIndex = queueIndex;
    }
}
